/*
 * Lets the user choose an image through the system content picker, decodes it into the shared
 * static bitmap and only then opens EffectActivity, so the next screen starts with the photo
 * already set.
 */
package com.Evnorex.PhotoNewsMaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

/**
 * Start screen: picks a photo from the system picker into image1 and opens EffectActivity.
 */
public class MainActivity extends Activity{

	static final int PICK_PHOTO = 1;
	/**
	 * Static and shared across screens, replaced on each successful pick; the tests check that
	 * EffectActivity shows this exact bitmap instance.
	 */
	public static Bitmap image1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		findViewById(R.id.pickPhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or another request code leaves image1 as it was and opens nothing.
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null) {
			try {
				// If opening the stream throws, the catch skips startActivity, so the effect
				// screen does not open.
				image1 = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
				startActivity(new Intent(this, EffectActivity.class));
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}

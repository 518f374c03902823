package com.Evnorex.PhotoNewsMaker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Lists the frames; a tap puts that frame over the photo in EffectActivity and goes back.
 */
public class SelectFrame extends Activity{

	int[] picks = {R.id.pick1, R.id.pick2, R.id.pick3};
	int[] frames = {R.drawable.frame1, R.drawable.frame2, R.drawable.frame3};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_frame);

		for (int i = 0; i < picks.length; i++) {
			final int frame = frames[i];
			findViewById(picks[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EffectActivity.biImageView.setImageResource(frame);
					finish();
				}
			});
		}
	}
}

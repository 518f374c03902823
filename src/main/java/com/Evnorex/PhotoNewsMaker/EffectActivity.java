/*
 * Shows the photo held in MainActivity.image1 in a touch-movable image view inside the
 * photoWithFrame layout, and offers four actions: open the frame picker, apply a filter style,
 * save, or share. Each filter style is applied to MainActivity.image1 itself, not to the last
 * filtered result, so a new choice replaces the previous one instead of stacking on it. Save and
 * share both render photoWithFrame through its drawing cache into a timestamped PNG under
 * DCIM/Photo News Maker. Save then runs a media scan and opens the file in a viewer, while share
 * hands the file to a chooser.
 */
package com.Evnorex.PhotoNewsMaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.Ragnarok.BitmapFilter;

import com.thuytrinh.android.collageviews.MultiTouchListener;

import java.io.File;
import java.io.FileOutputStream;

public class EffectActivity extends Activity{


	Button frame,effect,save,share;
	/**
	 * The effect popup; a new instance replaces it each time the popup opens.
	 */
	PopupWindow popupWindow;
	/**
	 * Toggle state for effectBitmap: zero means no popup has been opened since the last dismissal.
	 */
	int setting_popup = 0;
	/**
	 * image holds the incoming photo; changeBitmap holds the most recent filtered version shown in
	 * view.
	 */
	Bitmap image,changeBitmap;
	/**
	 * Static, so these views are held at class level rather than per instance and stay reachable
	 * without an activity reference.
	 */
	static ImageView view,biImageView;
	static FrameLayout selFrame;
	/**
	 * The container whose rendered contents, photo plus any frame, become the saved or shared
	 * image.
	 */
	FrameLayout photoWithFrame;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.effect_activity);

		photoWithFrame = (FrameLayout)findViewById(R.id.photoWithFrame);
		biImageView = (ImageView)findViewById(R.id.selPhoto1);
		
		selFrame = (FrameLayout)findViewById(R.id.selFrame);

		frame = (Button)findViewById(R.id.button1);
		frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EffectActivity.this,SelectFrame.class));
			}
		});

		effect = (Button)findViewById(R.id.button2);
		effect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				effectBitmap();
			}
		});

		share = (Button)findViewById(R.id.button5);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cache must be enabled before getDrawingCache can return a rendering of the
				// layout; the finally block below turns it off after the write, whether the write
				// succeeded or not.
				photoWithFrame.setDrawingCacheEnabled(true);
				Bitmap bitmap = Bitmap.createBitmap(photoWithFrame.getDrawingCache());
				File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File appDir = new File(sdDir, "/Photo News Maker");
				// isDirectory short-circuits, so mkdirs runs only when the folder is missing; if
				// creation fails, the user gets a toast and no file is written.
				if (!appDir.isDirectory() && !appDir.mkdirs()) {
					Log.d("", "Can't create directory to save image.");
					Toast.makeText(getApplicationContext(), "Can't create directory to save image.", Toast.LENGTH_LONG).show();
				}
				else {
					// The millisecond timestamp keeps names distinct across taps, for example
					// Picture_12345.png.
					String photoFile = "Picture_" + System.currentTimeMillis() + ".png";

					String filename = appDir.getPath() + File.separator + photoFile;

					File pictureFile = new File(filename);

					try (FileOutputStream out = new FileOutputStream(pictureFile)) {
						// PNG is lossless, so Android ignores the quality argument of 10 here.
						bitmap.compress(Bitmap.CompressFormat.PNG, 10, out);
						out.flush();
						photoWithFrame.invalidate();
					}
					catch(Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Can't save image.", Toast.LENGTH_LONG).show();
						// Returning here means a failed write never reaches the share intent.
						return;
					}finally{
						photoWithFrame.setDrawingCacheEnabled(false);
					}

					// The chooser receives a file URI pointing at the PNG just written.
					Uri uri = Uri.fromFile(pictureFile);
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/*");
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
				}
			}
		});


		// Same snapshot and write steps as share, but success shows a toast and triggers a media
		// scan instead of a chooser.
		save = (Button)findViewById(R.id.button4);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				photoWithFrame.setDrawingCacheEnabled(true);
				Bitmap bitmap = Bitmap.createBitmap(photoWithFrame.getDrawingCache());
				File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File appDir = new File(sdDir, "/Photo News Maker");
				if (!appDir.isDirectory() && !appDir.mkdirs()) {
					Log.d("", "Can't create directory to save image.");
					Toast.makeText(getApplicationContext(), "Can't create directory to save image.", Toast.LENGTH_LONG).show();
				}
				else {

					String photoFile = "Picture_" + System.currentTimeMillis() + ".png";

					String filename = appDir.getPath() + File.separator + photoFile;

					File pictureFile = new File(filename);

					try (FileOutputStream out = new FileOutputStream(pictureFile)) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 10, out);
						out.flush();
						photoWithFrame.invalidate();
						// This toast sits inside the try block, so it only appears after the
						// stream was written and flushed without an exception.
						Toast.makeText(getApplicationContext(), getString(R.string.saved_successfully) + filename, Toast.LENGTH_SHORT).show();
					}
					catch(Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "Can't save image.", Toast.LENGTH_LONG).show();
						// A failed write skips the media scan and viewer below.
						return;
					}finally{
						photoWithFrame.setDrawingCacheEnabled(false);
					}


					String[] paths = new String[] { pictureFile.getAbsolutePath() };
					String[] mimeTypes = new String[] { "image/*" };
					// Scanning registers the new file with the media store; the callback then uses
					// the URI the scan returns, not the file path, to open it for viewing.
					MediaScannerConnection.scanFile(EffectActivity.this,
							paths, mimeTypes, 
							new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/png"));

						}
					});


				}
			}
		});



		// The photo comes from MainActivity's static field, so that field must already be set
		// before this activity starts.
		image = MainActivity.image1;
		view = (ImageView)findViewById(R.id.selPhoto);

		view.setImageBitmap(MainActivity.image1);
		// The collage library's MultiTouchListener lets touch gestures move the photo view inside
		// its frame.
		view.setOnTouchListener( new MultiTouchListener());

	}

	/**
	 * Builds the filter popup anchored under the effect button, or closes it if it is already
	 * showing.
	 */
	@SuppressLint("NewApi")
	void effectBitmap(){
		// setting_popup works as a toggle: 0 means no popup is open, so one tap builds and shows
		// it; the next tap resets it to 0 and dismisses it. A popup closed by an outside touch
		// counts as not open. Each open rebuilds the popup and all its listeners.
		if(setting_popup == 0 || !popupWindow.isShowing()){
			setting_popup++;
			LayoutInflater layoutInflater 
			= (LayoutInflater)getBaseContext()
			.getSystemService(LAYOUT_INFLATER_SERVICE);  
			View popupView = layoutInflater.inflate(R.layout.activity_effect, null);  
			popupWindow = new PopupWindow(
					popupView, 
					LayoutParams.WRAP_CONTENT, 
					LayoutParams.WRAP_CONTENT);  

			// The popup is given a background drawable along with outside touchability so that a
			// touch outside it closes it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			// Offsets are 5 and 20 pixels from the effect button's lower left corner.
			popupWindow.showAsDropDown(effect, 5, 20);
			
			
			ImageView fr0 = (ImageView)popupView.findViewById(R.id.frame0);
			ImageView fr1 = (ImageView)popupView.findViewById(R.id.frame1);
			ImageView fr2 = (ImageView)popupView.findViewById(R.id.frame2);
			ImageView fr3 = (ImageView)popupView.findViewById(R.id.frame3);
			ImageView fr4 = (ImageView)popupView.findViewById(R.id.frame4);
			ImageView fr5 = (ImageView)popupView.findViewById(R.id.frame5);
			ImageView fr6 = (ImageView)popupView.findViewById(R.id.frame6);
			ImageView fr7 = (ImageView)popupView.findViewById(R.id.frame7);
			ImageView fr8 = (ImageView)popupView.findViewById(R.id.frame8);
			ImageView fr9 = (ImageView)popupView.findViewById(R.id.frame9);
			
			// One decoded sample image feeds all ten preview thumbnails, each filtered with the
			// same style number its click handler later uses.
			Bitmap getBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.model);
			
			// Preview thumbnails, one per filter style
			fr0.setImageBitmap(BitmapFilter.changeStyle(getBitmap, 13, 0.6));
			fr1.setImageBitmap(BitmapFilter.changeStyle(getBitmap, 14, 0.6));
			fr2.setImageBitmap(BitmapFilter.changeStyle(getBitmap, 11, 0.6));
			fr3.setImageBitmap(BitmapFilter.changeStyle(getBitmap, 17, 0.6));
			fr4.setImageBitmap(BitmapFilter.changeStyle(getBitmap, 5, 0.6));
			fr5.setImageBitmap(BitmapFilter.changeStyle(getBitmap, 12, 0.6));
			fr6.setImageBitmap(BitmapFilter.changeStyle(getBitmap, 1, 0.6));
			fr7.setImageBitmap(BitmapFilter.changeStyle(getBitmap, 10, 0.6));
			fr8.setImageBitmap(BitmapFilter.changeStyle(getBitmap, 16, 0.6));
			fr9.setImageBitmap(BitmapFilter.changeStyle(getBitmap, 19, 0.6));
			
			
			
			// Each handler filters the full photo with the style its thumbnail previewed, at the
			// same 0.6 strength, and shows the result in view without dismissing the popup.
			fr0.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					changeBitmap = BitmapFilter.changeStyle(MainActivity.image1, 13, 0.6);
					view.setImageBitmap(changeBitmap);
				}
			});
			
			fr1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					changeBitmap = BitmapFilter.changeStyle(MainActivity.image1, 14, 0.6);
					view.setImageBitmap(changeBitmap);
				}
			});
			
			fr2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					changeBitmap = BitmapFilter.changeStyle(MainActivity.image1, 11, 0.6);
					view.setImageBitmap(changeBitmap);
				}
			});
			
			fr3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					changeBitmap = BitmapFilter.changeStyle(MainActivity.image1, 17, 0.6);
					view.setImageBitmap(changeBitmap);
				}
			});
			
			
			fr4.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					changeBitmap = BitmapFilter.changeStyle(MainActivity.image1, 5, 0.6);
					view.setImageBitmap(changeBitmap);
				}
			});
			
			
			fr5.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					changeBitmap = BitmapFilter.changeStyle(MainActivity.image1, 12, 0.6);
					view.setImageBitmap(changeBitmap);
				}
			});
			
			
			fr6.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					changeBitmap = BitmapFilter.changeStyle(MainActivity.image1, 1, 0.6);
					view.setImageBitmap(changeBitmap);
				}
			});
			
			fr7.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					changeBitmap = BitmapFilter.changeStyle(MainActivity.image1, 10, 0.6);
					view.setImageBitmap(changeBitmap);
				}
			});
			
			
			fr8.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					changeBitmap = BitmapFilter.changeStyle(MainActivity.image1, 16, 0.6);
					view.setImageBitmap(changeBitmap);
				}
			});
			
			fr9.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					changeBitmap = BitmapFilter.changeStyle(MainActivity.image1, 19, 0.6);
					view.setImageBitmap(changeBitmap);
				}
			});

		}else{
			// Resetting to zero makes the next tap rebuild and show the popup.
			setting_popup = 0;
			popupWindow.dismiss();
		}

	}

	/**
	 * Returns a new RGB_565 bitmap of the same size, drawn through a saturation matrix where f of
	 * 0 gives full grayscale and 1 keeps the original colours. RGB_565 has no alpha channel, so
	 * the result keeps no transparency.
	 */
	public static Bitmap changeToGray(Bitmap bmpOriginal, float f) {    
		int width, height;    
		height = bmpOriginal.getHeight();    
		width = bmpOriginal.getWidth();        

		Bitmap bmpGrayScale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);    
		Canvas c = new Canvas(bmpGrayScale);    
		Paint paint = new Paint();     
		paint.setAntiAlias(true);  
		ColorMatrix cm = new ColorMatrix();    
		cm.setSaturation(f);    
		paint.setColorFilter(new ColorMatrixColorFilter(cm));    
		// Drawing at 0,0 onto a canvas of identical size maps every source pixel to the same
		// position.
		c.drawBitmap(bmpOriginal, 0, 0, paint);    
		return bmpGrayScale;    
	}

}

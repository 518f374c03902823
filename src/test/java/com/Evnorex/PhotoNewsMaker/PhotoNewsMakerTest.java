/*
 * Robolectric tests that drive the app from MainActivity's picker through EffectActivity's frame,
 * effect, save and share buttons. The helpers build on each other: pick feeds a PNG through the
 * shadow content resolver and returns the next intent, effectScreen builds EffectActivity from
 * that intent, and chooseFrame goes through SelectFrame. The tests rely on static state,
 * MainActivity.image1 and EffectActivity.biImageView, being set before they read it. The save and
 * share tests look for the written file in the app's folder under public DCIM.
 */
package com.Evnorex.PhotoNewsMaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import cn.Ragnarok.BitmapFilter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoNewsMakerTest {

	static File folder() {
		// The folder where the save and share tests look for the written picture; one test puts a
		// plain file at this path to block the directory.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Photo News Maker");
	}

	/** Picks a 40x30 coloured PNG in MainActivity with the given result; returns what it starts next. */
	static Intent pick(int result) {
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// A solid colour differs from the frame colour that the save test checks, and the 40x30
		// size lets the tests confirm the bitmap was decoded.
		photo.eraseColor(Color.rgb(40, 120, 200));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/photo/1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Registered before the result arrives, so MainActivity's openInputStream on this URI
		// reads these PNG bytes.
		shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		main.findViewById(R.id.pickPhoto).performClick();
		Intent picker = shadowOf(main).getNextStartedActivity();
		assertEquals("image/*", picker.getType());
		// Calls onActivityResult with the picker's request code; with RESULT_CANCELED nothing is
		// started, so the next line returns null.
		shadowOf(main).receiveResult(picker, result, new Intent().setData(uri));
		return shadowOf(main).getNextStartedActivity();
	}

	static EffectActivity effectScreen() {
		// The intent that pick returns on RESULT_OK is the one MainActivity uses to open
		// EffectActivity, and image1 is already set when it is built.
		return Robolectric.buildActivity(EffectActivity.class, pick(Activity.RESULT_OK)).setup().get();
	}

	static void chooseFrame(EffectActivity effect, int pick) {
		effect.findViewById(R.id.button1).performClick();
		Intent next = shadowOf(effect).getNextStartedActivity();
		// Built from the intent that button1 started; a tap on a pick sets the frame on
		// biImageView and finishes the screen.
		SelectFrame select = Robolectric.buildActivity(SelectFrame.class, next).setup().get();
		select.findViewById(pick).performClick();
		assertTrue(select.isFinishing());
	}

	static Bitmap shown(ImageView view) {
		// Works only while the view holds a BitmapDrawable; any other drawable makes the cast
		// throw.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void pickedPhotoOpensEffectScreenAndCancelStays() {
		assertEquals(EffectActivity.class.getName(), pick(Activity.RESULT_OK).getComponent().getClassName());
		assertEquals(40, MainActivity.image1.getWidth());
		assertEquals(30, MainActivity.image1.getHeight());
		assertNull(pick(Activity.RESULT_CANCELED));
	}

	@Test
	public void photoIsShownDraggedAndScaled() {
		ImageView photo = effectScreen().findViewById(R.id.selPhoto);
		assertSame(MainActivity.image1, shown(photo));
		photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The finger moves from (10,10) to (40,30), so the view should shift by (30,20).
		photo.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 40, 30, 0));
		assertEquals(30, photo.getTranslationX(), 0.01);
		assertEquals(20, photo.getTranslationY(), 0.01);
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		at[0].x = at[0].y = at[1].y = 100;
		at[1].x = 120;
		// The pointer index goes in bits 8 and up of the action; the two fingers start 20 apart
		// horizontally.
		photo.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		at[1].x = 140;
		// The second finger moves to 140, so the gap grows from 20 to 40 and the scale should
		// double.
		photo.dispatchTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals(2, photo.getScaleX(), 0.01);
	}

	@Test
	public void chosenFrameIsDrawnOverThePhoto() {
		EffectActivity effect = effectScreen();
		chooseFrame(effect, R.id.pick2);
		Bitmap frame2 = BitmapFactory.decodeResource(effect.getResources(), R.drawable.frame2);
		assertTrue(shown(EffectActivity.biImageView).sameAs(frame2));
	}

	@Test
	public void effectShowsTheStyledPhotoAndSecondTapClosesPopup() {
		EffectActivity effect = effectScreen();
		effect.findViewById(R.id.button2).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.frame0).performClick();
		Bitmap styled = shown(effect.findViewById(R.id.selPhoto));
		assertFalse(styled.sameAs(MainActivity.image1));
		// The shown bitmap must match the library output for the same style and strength
		// arguments, computed here from the untouched image1.
		assertTrue(styled.sameAs(BitmapFilter.changeStyle(MainActivity.image1, 13, 0.6)));
		effect.findViewById(R.id.button2).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void saveWritesPhotoWithFrame() {
		EffectActivity effect = effectScreen();
		chooseFrame(effect, R.id.pick1);
		effect.findViewById(R.id.button4).performClick();
		// Reads the first entry in the folder and expects it to be the picture that was just
		// saved.
		File saved = folder().listFiles()[0];
		assertTrue(saved.getName().matches("Picture_\\d+\\.png"));
		Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
		// The saved image is as wide as the photoWithFrame view, so the whole framed view is what
		// gets written.
		assertEquals(effect.findViewById(R.id.photoWithFrame).getWidth(), picture.getWidth());
		// The corner has the frame's colour, not the photo's rgb(40,120,200), which shows the
		// frame is drawn on top.
		assertEquals(Color.rgb(200, 30, 30), picture.getPixel(0, 0));
		assertEquals(effect.getString(R.string.saved_successfully) + saved.getPath(), ShadowToast.getTextOfLatestToast());
		assertEquals(saved.getAbsolutePath(), ShadowMediaScannerConnection.getSavedPaths().iterator().next());
	}

	@Test
	public void saveWithoutFolderWritesNothing() throws Exception {
		// A plain file with the folder's name makes creating the directory fail, so the save must
		// stop with a toast and write nothing.
		folder().getParentFile().mkdirs();
		folder().createNewFile();
		effectScreen().findViewById(R.id.button4).performClick();
		assertEquals("Can't create directory to save image.", ShadowToast.getTextOfLatestToast());
		assertTrue(folder().isFile());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
	}

	@Test
	public void shareSendsTheWrittenPicture() {
		EffectActivity effect = effectScreen();
		effect.findViewById(R.id.button5).performClick();
		Intent chooser = shadowOf(effect).getNextStartedActivity();
		assertEquals(effect.getString(R.string.share), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// Sharing first writes the picture into the same folder and then sends a URI that ends
		// with that file's name.
		String name = folder().listFiles()[0].getName();
		assertTrue(name.matches("Picture_\\d+\\.png"));
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/" + name));
	}

	@Test
	public void changeToGrayTakesSaturation() {
		Bitmap red = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// Saturation 0 gives gray and saturation 1 leaves pure red unchanged; the result is always
		// RGB_565 and keeps the source's size.
		Bitmap gray = EffectActivity.changeToGray(red, 0);
		assertEquals(Bitmap.Config.RGB_565, gray.getConfig());
		assertEquals(4, gray.getWidth());
		assertEquals(3, gray.getHeight());
		int p = gray.getPixel(1, 1);
		assertEquals(Color.red(p), Color.green(p), 8); // RGB_565 keeps 5 or 6 bits a channel
		assertEquals(Color.blue(p), Color.green(p), 8);
		assertEquals(Color.RED, EffectActivity.changeToGray(red, 1).getPixel(1, 1));
	}
}

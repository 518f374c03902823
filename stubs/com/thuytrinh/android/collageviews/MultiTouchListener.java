/*
 * Stand-in for the collage-views library's MultiTouchListener, which no registry here serves:
 * one finger moves the view, two fingers scale and rotate it.
 */
package com.thuytrinh.android.collageviews;

import android.view.MotionEvent;
import android.view.View;

public class MultiTouchListener implements View.OnTouchListener {

	private float lastX, lastY, lastSpan, lastAngle;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The pointers in the parent's frame, which moving, scaling or turning the view leaves as they are.
		MotionEvent e = MotionEvent.obtain(event);
		e.transform(view.getMatrix());
		int action = e.getActionMasked();
		int first = action == MotionEvent.ACTION_POINTER_UP && e.getActionIndex() == 0 ? 1 : 0;
		float x = e.getX(first), y = e.getY(first), span = 0, angle = 0;
		if (e.getPointerCount() > 1) {
			float dx = e.getX(1) - e.getX(0), dy = e.getY(1) - e.getY(0);
			span = (float) Math.hypot(dx, dy);
			angle = (float) Math.toDegrees(Math.atan2(dy, dx));
		}
		if (action == MotionEvent.ACTION_MOVE && e.getPointerCount() == 1) {
			view.setTranslationX(view.getTranslationX() + x - lastX);
			view.setTranslationY(view.getTranslationY() + y - lastY);
		} else if (action == MotionEvent.ACTION_MOVE && lastSpan > 0) {
			view.setScaleX(view.getScaleX() * span / lastSpan);
			view.setScaleY(view.getScaleY() * span / lastSpan);
			view.setRotation(view.getRotation() + angle - lastAngle);
		}
		lastX = x;
		lastY = y;
		lastSpan = span;
		lastAngle = angle;
		e.recycle();
		return true;
	}
}

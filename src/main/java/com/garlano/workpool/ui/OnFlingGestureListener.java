package com.garlano.workpool.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports a fling as a swipe in one of four directions, by its longer side.
 */
public abstract class OnFlingGestureListener implements View.OnTouchListener {

	private static final int SWIPE_MIN_DISTANCE = 60;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;

	private GestureDetector gestureDetector;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (gestureDetector == null)
			gestureDetector = new GestureDetector(v.getContext(), new GestureListener());
		return gestureDetector.onTouchEvent(event);
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null)
				return false;
			float deltaX = e2.getX() - e1.getX();
			float deltaY = e2.getY() - e1.getY();
			if (Math.abs(deltaX) > Math.abs(deltaY)) {
				if (Math.abs(deltaX) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY)
					return false;
				if (deltaX < 0)
					onRightToLeft();
				else
					onLeftToRight();
			} else {
				if (Math.abs(deltaY) < SWIPE_MIN_DISTANCE || Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY)
					return false;
				if (deltaY < 0)
					onBottomToTop();
				else
					onTopToBottom();
			}
			return true;
		}
	}

	public abstract void onRightToLeft();

	public abstract void onLeftToRight();

	public abstract void onBottomToTop();

	public abstract void onTopToBottom();
}

/*
 * Turns horizontal fling gestures into left or right callbacks on the LocalGestureListener passed
 * to the constructor.
 */
package com.elridex.music.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	private LocalGestureListener gesListener;
	public interface LocalGestureListener {
		
		int state_to_left = 1;
		
		int state_to_right = 2;
		
		public void getGes(int state);
	}
	
	public MyGestureListener(LocalGestureListener gesListener){
		this.gesListener = gesListener;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling from x=400 to x=250 gives a difference of 150. That is over 120, so if the
		// horizontal speed also exceeds 50 it is reported as a left swipe.
		if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 50) {
			gesListener.getGes(LocalGestureListener.state_to_left);
			return true;
		} else if (e1.getX() - e2.getX() < -120 && Math.abs(velocityX) > 50) {
			gesListener.getGes(LocalGestureListener.state_to_right);
			return true;
		}
		// Short, slow or mostly vertical flings are not consumed.
		return false;
	}

}

/*
 * A Gallery that drags at two thirds of finger speed, and that returns false instead of throwing
 * when the base touch handling raises an exception.
 */
package com.elridex.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MGallery extends Gallery {

	public MGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MGallery(Context context) {
		super(context);
	}

	/**
	 * True when the second event lies to the right of the first, i.e. the finger moved right.
	 */
	private boolean isScrollingLeft(MotionEvent e1,MotionEvent e2){  
	    return e2.getX()>e1.getX();  
	}  

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
	        float velocityY) {  
	    return super.onFling(e1, e2, velocityX, velocityY);  
	}  
	      
	/**
	 * Example: a 30 px horizontal finger move scrolls the gallery 20 px, while vertical distance
	 * passes through unchanged.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {  
	      
	    return super.onScroll(e1, e2, distanceX / 1.5f, distanceY); //减慢滚动速度  
	}  
	      
	public boolean onSingleTapUp(MotionEvent e) {  
	    return super.onSingleTapUp(e);  
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean val = false;
		try{
			// Any exception from the base handler is dropped and the event is reported as
			// unhandled.
			val = super.onTouchEvent(event);
		}catch (Exception e) {
		}
		return val;
	}
	
	
}

/*
 * Measures the drawer so that along its slide axis it is only as big as the handle plus the
 * content's own size, while the other axis takes the full size offered. The handle is measured
 * first, because its size is taken away from the room the content may use.
 */
package com.elridex.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * A SlidingDrawer as tall (or, horizontal, as wide) as its handle and content, so the content
 * wraps its own size instead of filling the parent.
 */
public class WrapSlidingDrawer extends SlidingDrawer {

	/**
	 * True when the orientation attribute is vertical or is not set at all, which decides which
	 * axis wraps.
	 */
	private boolean mVertical;

	public WrapSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mVertical = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
				"orientation", ORIENTATION_VERTICAL) == ORIENTATION_VERTICAL;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		View handle = getHandle();
		View content = getContent();
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);
		if (mVertical) {
			// The content gets the full width exactly but only at most the height the handle
			// leaves, e.g. 800 offered and a 60 px handle leaves at most 740; content that wraps
			// to 300 makes the drawer 360 tall.
			content.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(heightSize - handle.getMeasuredHeight(), MeasureSpec.AT_MOST));
			heightSize = handle.getMeasuredHeight() + content.getMeasuredHeight();
		} else {
			content.measure(MeasureSpec.makeMeasureSpec(widthSize - handle.getMeasuredWidth(), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
			widthSize = handle.getMeasuredWidth() + content.getMeasuredWidth();
		}
		setMeasuredDimension(widthSize, heightSize);
	}
}

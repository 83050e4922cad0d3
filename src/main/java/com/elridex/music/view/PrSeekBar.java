/*
 * A SeekBar whose thumb is replaced at construction by the record_play drawable, decoded to a
 * bitmap and wrapped in a BitmapDrawable. Drawing is otherwise left to SeekBar.
 */
package com.elridex.music.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.elridex.music.activity.R;

public class PrSeekBar extends SeekBar {
	private Drawable thumb;
	private Bitmap bmp;
	private Resources res;

	public PrSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		res = context.getResources();
		bmp = BitmapFactory.decodeResource(res, R.drawable.record_play);
		thumb = new BitmapDrawable(bmp);
		setThumb(thumb);
	}

	/**
	 * Only delegates to SeekBar drawing, holding this view's lock while it does.
	 */
	synchronized protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}

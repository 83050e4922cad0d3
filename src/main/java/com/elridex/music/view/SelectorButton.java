/*
 * Builds StateListDrawable backgrounds from either two image file paths or three drawable resource
 * ids. StateListDrawable uses the first added state set that the view's current state matches, so
 * the pressed entry goes first and the catch-all empty set goes last.
 */
package com.elridex.music.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public class SelectorButton extends View {

	public SelectorButton(Context context) {
		super(context);
	}

	/**
	 * Decodes the file into a bitmap and wraps it as a drawable.
	 */
	public Drawable getSrcBitmap(String path) {
		Drawable bm = new BitmapDrawable(BitmapFactory.decodeFile(path));
		return bm;
	}

	/**
	 * srcpath is the normal image. srcpath2 is decoded twice and used for both the pressed and the
	 * focused state.
	 */
	public StateListDrawable setbg(String srcpath,String srcpath2) {
		StateListDrawable stateListDrawble = new StateListDrawable();
		Drawable normal = getSrcBitmap(srcpath); // 未选择
		Drawable selected = getSrcBitmap(srcpath2); // 已选择
		Drawable unable = getSrcBitmap(srcpath2); // 按下
		// This entry must come before the enabled-only one. Otherwise an enabled, pressed view
		// would match ENABLED_STATE_SET first and show the normal image.
		stateListDrawble.addState(View.PRESSED_ENABLED_STATE_SET, unable);
		stateListDrawble.addState(View.ENABLED_FOCUSED_STATE_SET, selected);
		stateListDrawble.addState(View.ENABLED_STATE_SET, normal);
		stateListDrawble.addState(View.FOCUSED_STATE_SET, selected);
		// 缺省显示
		stateListDrawble.addState(View.EMPTY_STATE_SET, normal);
		return stateListDrawble;
	}

	/**
	 * res needs at least three ids: res[0] normal, res[1] focused, res[2] pressed.
	 */
	public StateListDrawable setbg(Integer[] res) {
		StateListDrawable stateListDrawble = new StateListDrawable();
		Drawable normal = getResources().getDrawable(res[0]); // 未选择
		Drawable selected = getResources().getDrawable(res[1]); // 已选择
		Drawable unable = getResources().getDrawable(res[2]); // 按下
		stateListDrawble.addState(View.PRESSED_ENABLED_STATE_SET, unable);
		stateListDrawble.addState(View.ENABLED_FOCUSED_STATE_SET, selected);
		stateListDrawble.addState(View.ENABLED_STATE_SET, normal);
		stateListDrawble.addState(View.FOCUSED_STATE_SET, selected);
		// 缺省显示
		stateListDrawble.addState(View.EMPTY_STATE_SET, normal);
		return stateListDrawble;
	}
}

/*
 * Shows a full-screen wait dialog over the given Activity using the wait_pop layout. addwait
 * creates the dialog once and reuses it, and disswait hides it.
 */
package com.elridex.music.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.elridex.music.activity.R;

/**
 * 处理要求等待 对话框
 */
public class WaitUtile {
	
	AlertDialog dialogView = null;
	Activity context = null;

	public WaitUtile(Activity context) {
		this.context = context;
	}

	public void addwait() {
		// Later calls reuse the same dialog, so repeated addwait calls show one dialog, not
		// several.
		if(dialogView == null)
			this.dialogView = new AlertDialog.Builder(context).create();
        
        // show() runs before setContentView so the dialog's window exists before its content is
        // replaced with wait_pop.
        dialogView.show();
        Window window = dialogView.getWindow();
        window.setContentView(R.layout.wait_pop);
        LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The window is sized to the display's full pixel width and height as read from the
        // Activity's window manager.
        window.setLayout(dm.widthPixels, dm.heightPixels);
	}

	public void disswait() {
		// Calling this before addwait, or when the dialog is already hidden, does nothing.
		if (dialogView != null && dialogView.isShowing()) {
			dialogView.dismiss();
		}
	}
}

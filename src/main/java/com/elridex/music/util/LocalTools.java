/*
 * Holds status code constants and shows toasts; the int overload displays the number itself as
 * text and does not look it up as a string resource.
 */
package com.elridex.music.util;

import android.content.Context;
import android.widget.Toast;

public final class LocalTools {
	public static final int state_succ=1;
	public static final int state_fail=2;
	public static final int state_exception=3;
	public static final int state_timeout=4;
	public static final int state_empty=5;
	public static void showMsg(Context context,int msg){
		showMsg(context,msg+"");
	}
	public static void showMsg(Context context,String msg){
		// A duration of 0 is Toast.LENGTH_SHORT, and the message is padded with one space on each
		// side.
		Toast.makeText(context, " "+msg+" ", 0).show();
	}
}

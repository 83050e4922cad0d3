package com.elridex.music.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that Kmusic_PopFinishActivity.onCreateDialog makes for id 1.
 */
public class HintDialog extends Dialog {

	public HintDialog(Context context) {
		super(context);
	}
}

/*
 * Response wrapper that adds to Resp two text bundles: a ConstantString from "constant_string" and
 * a Dialog from "dialog_word". Either one is null when its key is missing from the JSON.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

public class DialogWords extends Resp {
	@SerializedName("constant_string")
	private ConstantString constantString;
	@SerializedName("dialog_word")
	private Dialog dialogWord;
	public ConstantString getConstantString() {
		return constantString;
	}
	public Dialog getDialogWord() {
		return dialogWord;
	}
	public void setConstantString(ConstantString constantString) {
		this.constantString = constantString;
	}
	public void setDialogWord(Dialog dialogWord) {
		this.dialogWord = dialogWord;
	}
	
}

/*
 * Response mapping only the "shareworks" object to a ShareWork, alongside Resp's fields.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

public class WorkShareTip extends Resp{

	@SerializedName("shareworks")
	private ShareWork work;
	
	public ShareWork getWork() {
		return work;
	}

	public void setWork(ShareWork work) {
		this.work = work;
	}
	
	
	
}

/*
 * Gson-mapped upload response with three nested objects on top of Resp's fields: "upload" becomes
 * an UploadModel, "userdata" a User, and "shareworks" a ShareWork. A key missing from the JSON
 * leaves its getter returning null.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

public class UploadResult extends Resp{

	@SerializedName("upload")
	private UploadModel upload;
	
	@SerializedName("userdata")
	private User userData;

	@SerializedName("shareworks")
	private ShareWork work;
	
	public UploadModel getUpload() {
		return upload;
	}

	public User getUserData() {
		return userData;
	}

	public ShareWork getWork() {
		return work;
	}

	public void setUpload(UploadModel upload) {
		this.upload = upload;
	}

	public void setUserData(User userData) {
		this.userData = userData;
	}

	public void setWork(ShareWork work) {
		this.work = work;
	}
	
}

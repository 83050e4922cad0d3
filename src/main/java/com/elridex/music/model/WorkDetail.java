/*
 * Response for a single work: "works_obj" maps to a RecordBean, "userdata" to a User, and
 * i_followed is a top-level string. Fields inherited from Resp are filled from the same JSON
 * object.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

public class WorkDetail extends Resp{

	@SerializedName("works_obj")
	private RecordBean work;
	
	@SerializedName("userdata")
	private User userData;

	private String i_followed;

	public String getI_followed() {
		return i_followed;
	}

	public void setI_followed(String i_followed) {
		this.i_followed = i_followed;
	}

	public User getUserData() {
		return userData;
	}

	public RecordBean getWork() {
		return work;
	}
	
	public void setUserData(User userData) {
		this.userData = userData;
	}

	public void setWork(RecordBean work) {
		this.work = work;
	}
	

}

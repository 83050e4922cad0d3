/*
 * Response wrapper carrying a User read from "userdata" and a plain identity string bound by field
 * name to the "identity" key. Both stay null when their keys are absent.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

public class Identity extends Resp {
	@SerializedName("userdata")
	private User userData;
	private String identity; 

	public User getUserData() {
		return userData;
	}

	public void setUserData(User userData) {
		this.userData = userData;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}
 
	
}

/*
 * One entry of a user list, pairing the User from "user_obj" with an i_followed string held beside
 * it rather than inside the User; unlike most wrappers here it does not extend Resp.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

public class UserRelation {
	
	@SerializedName("user_obj")
	private User user;
	
	private String i_followed;

	public String getI_followed() {
		return i_followed;
	}

	public void setI_followed(String i_followed) {
		this.i_followed = i_followed;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
	
	
	
}

/*
 * Response carrying one User under the "userinfo" key, plus an i_followed string read from the top
 * level, separate from User's own i_followed field.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

public class UserInfo extends Resp{

	@SerializedName("userinfo")
	private User mUser;

	private String i_followed;

	public String getI_followed() {
		return i_followed;
	}

	public void setI_followed(String i_followed) {
		this.i_followed = i_followed;
	}

	public User getmUser() {
		return mUser;
	}

	public void setmUser(User mUser) {
		this.mUser = mUser;
	}
	
	
}

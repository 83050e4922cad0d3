package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

/**
 * One judge of a race; the user comes from the "user" key, as in RaceUser.
 */
public class Judge {
	@SerializedName("user")
	private User user;

	public User getUser() {
		return user;
	}
}

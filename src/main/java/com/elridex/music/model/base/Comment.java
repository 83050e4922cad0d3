package com.elridex.music.model.base;

import com.google.gson.annotations.SerializedName;
import com.elridex.music.model.User;

/**
 * One comment of arr_commend_obj; its author comes from the "user_obj" key.
 */
public class Comment {
	@SerializedName("user_obj")
	private User mUser;
	private String content;
	private String createtime;

	public User getmUser() {
		return mUser;
	}

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}
}

/*
 * Response for a list of users: "userdata" gives a single User, and "userlist" gives UserRelation
 * entries that each wrap a User with its own i_followed flag. A missing list key leaves userList
 * null.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserList extends Resp{

	@SerializedName("userdata")
	private User userData;

	@SerializedName("userlist")
	private List<UserRelation> userList;
	
	public User getUserData() {
		return userData;
	}

	public List<UserRelation> getUserList() {
		return userList;
	}

	public void setUserData(User userData) {
		this.userData = userData;
	}

	public void setUserList(List<UserRelation> userList) {
		this.userList = userList;
	}
	
	
	
}

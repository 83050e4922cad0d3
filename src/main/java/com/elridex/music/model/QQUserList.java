/*
 * Response type that reads user_list into QQUser entries; RaceUserList reads the same key into
 * RaceUser entries instead.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;
import com.elridex.music.model.base.QQUser;

import java.util.List;

public class QQUserList extends Resp
{

	@SerializedName("user_list")
	private List<QQUser>	userList;

	public QQUserList()
	{
	}

	public List<QQUser> getUserList()
	{
		return userList;
	}

	public void setUserList(List<QQUser> userList)
	{
		this.userList = userList;
	}

}

/*
 * Response type carrying a race title string and the RaceUser entries read from user_list.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;
import com.elridex.music.model.base.RaceUser;

import java.util.List;

public class RaceUserList extends Resp
{
	/**
	 * race_title has no annotation, so under Gson's default naming it binds to the key race_title.
	 */
	private String				race_title;
	@SerializedName("user_list")
	private List<RaceUser>		userList;

	public RaceUserList()
	{
	}

	public String getRace_title()
	{
		return race_title;
	}

	public void setRace_title(String race_title)
	{
		this.race_title = race_title;
	}

	public List<RaceUser> getUserList()
	{
		return userList;
	}

	public void setUserList(List<RaceUser> userList)
	{
		this.userList = userList;
	}
}

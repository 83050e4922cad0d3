/*
 * Pairs a user with a support value and a work name, filled from JSON by Gson; the user key maps
 * to a nested User object.
 */
package com.elridex.music.model.base;

import com.google.gson.annotations.SerializedName;
import com.elridex.music.model.User;

public class RaceUser
{
	
	private String support;
	private String works_name;
	@SerializedName("user")
	private User user;
	
	public String getSupport()
	{
		return support;
	}
	public void setSupport(String support)
	{
		this.support = support;
	}
	public User getUser()
	{
		return user;
	}
	public void setUser(User user)
	{
		this.user = user;
	}
	public String getWorks_name()
	{
		return works_name;
	}
	public void setWorks_name(String works_name)
	{
		this.works_name = works_name;
	}
	
}

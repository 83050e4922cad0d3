/*
 * One feed entry read by Gson. The user key gives the posting User and the works key gives the
 * RecordBean work, while sf_createtime, sf_support and works_id bind by field name as strings.
 * works_id sits beside the nested work, which has its own works_id field, and nothing here keeps
 * the two in step.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

public class NewFeed
{
	@SerializedName("user")
	private User				user;

	@SerializedName("works")
	private RecordBean			work;

	private String				sf_createtime;

	private String				sf_support;

	private String				works_id;

	public NewFeed()
	{
	}

	public String getSf_createtime()
	{
		return sf_createtime;
	}

	public void setSf_createtime(String sf_createtime)
	{
		this.sf_createtime = sf_createtime;
	}

	public String getSf_support()
	{
		return sf_support;
	}

	public void setSf_support(String sf_support)
	{
		this.sf_support = sf_support;
	}

	public User getUser()
	{
		return user;
	}

	public void setUser(User user)
	{
		this.user = user;
	}

	public String getWorks_id()
	{
		return works_id;
	}

	public void setWorks_id(String works_id)
	{
		this.works_id = works_id;
	}

	public RecordBean getWork()
	{
		return work;
	}

	public void setWork(RecordBean work)
	{
		this.work = work;
	}

}

/*
 * Response type that Gson fills by reading works_list into MyWork entries; the list stays null if
 * the key is missing.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyWorkList extends Resp
{

	@SerializedName("works_list")
	private List<MyWork>	workList;

	public MyWorkList()
	{
	}

	public List<MyWork> getWorkList()
	{
		return workList;
	}

	public void setWorkList(List<MyWork> workList)
	{
		this.workList = workList;
	}
}

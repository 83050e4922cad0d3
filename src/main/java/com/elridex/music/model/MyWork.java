/*
 * Pairs a race_id string with one work, which Gson reads from the works_obj key into a RecordBean;
 * MyWorkList holds a list of these.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

public class MyWork
{
	private String				race_id;
	@SerializedName("works_obj")
	private RecordBean			work;
	
	public MyWork()
	{
	}

	public String getRace_id()
	{
		return race_id;
	}

	public void setRace_id(String race_id)
	{
		this.race_id = race_id;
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

/*
 * Response type with a race's CompetionDetail under race and its works under race_result as
 * RecordBean entries. The list keeps the order of the JSON array.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RaceResult extends Resp
{
	@SerializedName("race")
	private CompetionDetail		detail;

	@SerializedName("race_result")
	private List<RecordBean>	workList;

	public RaceResult()
	{

	}

	public CompetionDetail getDetail()
	{
		return detail;
	}

	public void setDetail(CompetionDetail detail)
	{
		this.detail = detail;
	}

	public List<RecordBean> getWorkList()
	{
		return workList;
	}

	public void setWorkList(List<RecordBean> workList)
	{
		this.workList = workList;
	}
}

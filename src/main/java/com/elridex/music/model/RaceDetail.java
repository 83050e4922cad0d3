/*
 * Response type wrapping one CompetionDetail read from the race_detail key; the field is null if
 * the key is missing.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

public class RaceDetail extends Resp
{

	@SerializedName("race_detail")
	private CompetionDetail	detail;

	public RaceDetail()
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

}

/*
 * Response type holding feed entries from news_list and one CompetionDetail from race; either
 * field is null when its key is absent. RaceResult reads the same race key into the same type.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewFeedList extends Resp
{

	@SerializedName("news_list")
	private List<NewFeed>		feedList;

	@SerializedName("race")
	private CompetionDetail		race;

	public NewFeedList()
	{

	}

	public List<NewFeed> getFeedList()
	{
		return feedList;
	}

	public void setFeedList(List<NewFeed> feedList)
	{
		this.feedList = feedList;
	}

	public CompetionDetail getRace()
	{
		return race;
	}

	public void setRace(CompetionDetail race)
	{
		this.race = race;
	}

}

/*
 * Response type that Gson fills with songs from arr_music_obj, singers from arr_singer_obj, and
 * class info from search_type.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;
import com.elridex.music.model.base.MusicClassInfo;

import java.util.List;

public class MusicTypeList extends Resp
{

	/**
	 * search_type is bound as a list here, so this class fits replies where that key holds an
	 * array, while MusicList fits replies where it holds a single object.
	 */
	@SerializedName("search_type")
	private List<MusicClassInfo>		infoList;

	@SerializedName("arr_music_obj")
	private List<Music>		musicList;
	
	@SerializedName("arr_singer_obj")
	private List<Singer>	singerList;

	public MusicTypeList()
	{

	}

	public List<MusicClassInfo> getInfoList() {
		return infoList;
	}

	public void setInfoList(List<MusicClassInfo> infoList) {
		this.infoList = infoList;
	}

	public List<Music> getMusicList() {
		return musicList;
	}

	public void setMusicList(List<Music> musicList) {
		this.musicList = musicList;
	}

	public List<Singer> getSingerList() {
		return singerList;
	}

	public void setSingerList(List<Singer> singerList) {
		this.singerList = singerList;
	}
}

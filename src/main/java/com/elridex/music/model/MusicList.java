/*
 * Response type, extending Resp, that Gson fills from a song-search reply: arr_music_obj gives the
 * songs, arr_singer_obj the singers, and search_type a single MusicClassInfo. Unlike
 * MusicTypeList, this class reads search_type as a JSON object, so a reply that carries an array
 * under that key fails to parse into it.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;
import com.elridex.music.model.base.MusicClassInfo;

import java.util.List;

public class MusicList extends Resp
{


	@SerializedName("arr_music_obj")
	private List<Music>	musicList;

	@SerializedName("search_type")
	private MusicClassInfo			musicType;

	@SerializedName("arr_singer_obj")
	private List<Singer>	singerList;
	public MusicList()
	{
	}

	public List<Music> getMusicList() {
		return musicList;
	}

	public void setMusicList(List<Music> musicList) {
		this.musicList = musicList;
	}

	public MusicClassInfo getMusicType() {
		return musicType;
	}

	public void setMusicType(MusicClassInfo musicType) {
		this.musicType = musicType;
	}

	public List<Singer> getSingerList() {
		return singerList;
	}

	public void setSingerList(List<Singer> singerList) {
		this.singerList = singerList;
	}

}

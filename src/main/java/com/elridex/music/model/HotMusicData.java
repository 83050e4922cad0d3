/*
 * Chart response for songs. Alongside the Resp fields it carries the ID of the current chart
 * position, the list of chart types and a list of Music, each bound by annotation to its own JSON
 * key. Any of the three stays null when its key is absent.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HotMusicData extends Resp {
	@SerializedName("rank_type_id")
	private String typeId;// 当前排名位ID
	@SerializedName("rank_type_list")
	private List<HotType> hotType;// 排行榜类型列表
	@SerializedName("music_list")
	private List<Music> musicList;

	public List<HotType> getHotType() {
		return hotType;
	}

	public List<Music> getMusicList() {
		return musicList;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setHotType(List<HotType> hotType) {
		this.hotType = hotType;
	}

	public void setMusicList(List<Music> musicList) {
		this.musicList = musicList;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
}

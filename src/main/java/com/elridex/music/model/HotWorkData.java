/*
 * Works chart response with the same chart-type list as HotMusicData, but its entries are
 * RecordBean objects read from "works_list". Its current position ID has no annotation, so Gson
 * fills it from the "rank_type_id" key by matching the field name.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HotWorkData extends Resp {
	private String rank_type_id;// 当前排名位ID
	@SerializedName("rank_type_list")
	private List<HotType> hotType;// 排行榜类型列表
	@SerializedName("works_list")
	private List<RecordBean> workList;// 作品列表
	public String getRank_type_id() {
		return rank_type_id;
	}
	public List<HotType> getHotType() {
		return hotType;
	}
	public List<RecordBean> getWorkList() {
		return workList;
	}
	public void setRank_type_id(String rank_type_id) {
		this.rank_type_id = rank_type_id;
	}
	public void setHotType(List<HotType> hotType) {
		this.hotType = hotType;
	}
	public void setWorkList(List<RecordBean> workList) {
		this.workList = workList;
	}
	
}

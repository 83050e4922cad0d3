/*
 * User chart response. Besides the Resp fields it holds a User from "userdata", the list of chart
 * types and the list of HotUser entries from "user_list". It shares the "rank_type_list" key and
 * HotType list shape with the song and works charts.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HotUserData extends Resp {
	@SerializedName("userdata")
	private User userData;
	@SerializedName("rank_type_list")
	private List<HotType> hotType;// 排行榜类型列表
	@SerializedName("user_list")
	private List<HotUser> userList;// 歌手列表
	public User getUserData() {
		return userData;
	}
	public List<HotType> getHotType() {
		return hotType;
	}
	public List<HotUser> getUserList() {
		return userList;
	}
	public void setUserData(User userData) {
		this.userData = userData;
	}
	public void setHotType(List<HotType> hotType) {
		this.hotType = hotType;
	}
	public void setUserList(List<HotUser> userList) {
		this.userList = userList;
	}
	
}

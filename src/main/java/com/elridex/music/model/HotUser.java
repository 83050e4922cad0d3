/*
 * One entry in a user chart: a User read from "user_obj", a position and a type_id. The position
 * is text, so numeric ordering needs parsing, and a missing "user_obj" leaves getHotUser returning
 * null.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

public class HotUser {
	@SerializedName("user_obj")
	private User hotUser;
	private String order_id;// 排名序号
	private String type_id;
	public User getHotUser() {
		return hotUser;
	}
	public String getOrder_id() {
		return order_id;
	}
	public String getType_id() {
		return type_id;
	}
	public void setHotUser(User hotUser) {
		this.hotUser = hotUser;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
	
}

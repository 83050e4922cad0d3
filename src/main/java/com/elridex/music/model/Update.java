/*
 * Gson response wrapper that maps the "system_info" JSON object onto info, alongside the fields
 * inherited from Resp.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

public class Update extends Resp{

	@SerializedName("system_info")
	private UpdateInfo info;

	public void setInfo(UpdateInfo info) {
		this.info = info;
	}

	public UpdateInfo getInfo() {
		return info;
	}
	
}

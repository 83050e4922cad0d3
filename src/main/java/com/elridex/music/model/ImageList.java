/*
 * Response wrapper that adds to Resp a list of ImageBean read from the "album_list" key.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImageList extends Resp {

	@SerializedName("album_list")
	private List<ImageBean> coverList;

	public List<ImageBean> getCoverList() {
		return coverList;
	}

	public void setCoverList(List<ImageBean> coverList) {
		this.coverList = coverList;
	}
}

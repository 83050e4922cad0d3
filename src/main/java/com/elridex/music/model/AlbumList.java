/*
 * Adds a reply's album images to Resp's code and error message. Each entry is parsed as an
 * ImageBean.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Filled from the key album_list, as ImageList.
 */
public class AlbumList extends Resp {
	private static final long serialVersionUID = 1L;

	@SerializedName("album_list")
	private List<ImageBean> imageList;

	public List<ImageBean> getImageList() {
		return imageList;
	}
}

/*
 * Response whose "commend_list" array yields ZoneComment entries, each holding a work with its
 * comments; an absent key leaves the list null.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ZoneCommentList extends Resp{

	@SerializedName("commend_list")
	private List<ZoneComment> commentList;
	public List<ZoneComment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<ZoneComment> commentList) {
		this.commentList = commentList;
	}
	
	

}

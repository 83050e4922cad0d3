/*
 * One item of a comment list: the comments under "arr_commend_obj" paired with the RecordBean from
 * "work_obj". It does not extend Resp and is used as an element of ZoneCommentList.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;
import com.elridex.music.model.base.Comment;

import java.util.List;

public class ZoneComment {
	
	@SerializedName("arr_commend_obj")
	private List<Comment> commentList;
	
	@SerializedName("work_obj")
	private RecordBean work;

	public List<Comment> getCommentList() {
		return commentList;
	}

	public RecordBean getWork() {
		return work;
	}

	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}

	public void setWork(RecordBean work) {
		this.work = work;
	}
	
	
	

}

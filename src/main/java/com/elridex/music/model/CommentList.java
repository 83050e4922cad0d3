/*
 * Response wrapper that adds two things to whatever Resp carries: a User read from the "userdata"
 * key and a list of Comment objects read from "arr_commend_obj".
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;
import com.elridex.music.model.base.Comment;

import java.util.List;

public class CommentList extends Resp {
    @SerializedName("userdata")
    private User userData;
    /**
     * The key is spelled "commend" and must stay as written for the list to be filled.
     */
    @SerializedName("arr_commend_obj")
    private List<Comment> comment;//评论列表
	public User getUserData() {
		return userData;
	}
	public void setUserData(User userData) {
		this.userData = userData;
	}
	public List<Comment> getComment() {
		return comment;
	}
	public void setComment(List<Comment> comment) {
		this.comment = comment;
	}
    
}

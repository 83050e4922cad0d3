package com.elridex.music.model;

/**
 * The reply to a posted comment.
 */
public class CommentInfo extends Resp {
	private static final long serialVersionUID = 1L;
}

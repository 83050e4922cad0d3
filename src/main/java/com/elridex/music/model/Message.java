package com.elridex.music.model;

/**
 * One message of msgdata.
 */
public class Message {
	private String content;

	public String getContent() {
		return content;
	}
}

/*
 * Response wrapper holding a flag string and a list of Message objects read from the "msgdata"
 * key. The list is null when that key is absent.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageList extends Resp {
	private String flag; // 空数据标志
	@SerializedName("msgdata")
	private List<Message> messageList;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public List<Message> getMessageList() {
		return messageList;

	}

	public void setMessageList(List<Message> messageList) {
		this.messageList = messageList;
	}

}

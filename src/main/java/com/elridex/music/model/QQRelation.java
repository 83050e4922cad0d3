/*
 * Response type with one string field, isQQFriend, bound by its field name.
 */
package com.elridex.music.model;

public class QQRelation extends Resp
{
	private String	isQQFriend;

	public String getIsQQFriend() {
		return isQQFriend;
	}

	public void setIsQQFriend(String isQQFriend) {
		this.isQQFriend = isQQFriend;
	}

}

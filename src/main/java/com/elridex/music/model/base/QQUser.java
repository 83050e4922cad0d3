/*
 * Holds a user's QQ profile fields, nickname, user id and follow status, all as strings filled
 * from JSON by Gson.
 */
package com.elridex.music.model.base;

import com.google.gson.annotations.SerializedName;

public class QQUser
{
	/**
	 * Each SerializedName here repeats the field name, so Gson maps the same keys either way;
	 * renaming a field keeps its JSON key only while the annotation stays.
	 */
	@SerializedName("qq_sex")
	private String qq_sex;
	@SerializedName("qq_nickname")
	private String qq_nickname;
	@SerializedName("qq_face")
	private String qq_face;
	@SerializedName("nick")
	private String nick;
	@SerializedName("user_id")
	private String user_id;
	/**
	 * The follow state is kept as a String, not a boolean, so callers compare it as text.
	 */
	@SerializedName("is_followed")
	private String is_followed;
	public String getIs_followed()
	{
		return is_followed;
	}
	public void setIs_followed(String is_followed)
	{
		this.is_followed = is_followed;
	}
	public String getQq_sex()
	{
		return qq_sex;
	}
	public void setQq_sex(String qq_sex)
	{
		this.qq_sex = qq_sex;
	}
	public String getQq_nickname()
	{
		return qq_nickname;
	}
	public void setQq_nickname(String qq_nickname)
	{
		this.qq_nickname = qq_nickname;
	}
	public String getQq_face()
	{
		return qq_face;
	}
	public void setQq_face(String qq_face)
	{
		this.qq_face = qq_face;
	}
	public String getNick()
	{
		return nick;
	}
	public void setNick(String nick)
	{
		this.nick = nick;
	}
	public String getUser_id()
	{
		return user_id;
	}
	public void setUser_id(String user_id)
	{
		this.user_id = user_id;
	}
	
	
}

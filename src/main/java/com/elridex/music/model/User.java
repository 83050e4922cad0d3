/*
 * Profile of one user, filled from JSON by Gson and implementing Serializable. Most fields use the
 * JSON key as their name; @SerializedName maps the keys that differ, such as "ico" to icon and
 * "user_sex" to sex. Counts and flags arrive as strings except following, which is an int. It
 * extends Resp and appears nested inside UserInfo, UserList, UserRelation, WorkDetail and
 * UploadResult.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class User extends Resp implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after compatible
	 * field changes; changing the value makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 1701657984680070337L;
	
	private String character_signature;
	/**
	 * Null rather than empty when the JSON lacks the array key; the same holds for bindedUsers.
	 */
	@SerializedName("arr_user_declarations_obj")
	private List<UserDeclaration> declarations;
	@SerializedName("user_detailinfo")
	private String detailinfo;
	private String followers;
	/**
	 * Unlike followers, this is an int: Gson accepts a JSON number or numeric string here and
	 * fails on other text, and a missing key leaves 0.
	 */
	private int following;
	@SerializedName("ico")
	private ImageBean icon;
	private String id;
	@SerializedName("user_sex")
	private String sex;
	private String name;
	private String nick;
	private String user_area;
	private String user_type;
	private String user_experence;
	private String rank;
	private String user_kmoney;
	private String need_bind;
	private String i_followed;
	private String user_works_count;
	private String isQQFriend;
	@SerializedName("arr_user_binds_obj")
	private List<BindUser> bindedUsers;
	
	
	public String getI_followed() {
		return i_followed;
	}
	public void setI_followed(String i_followed) {
		this.i_followed = i_followed;
	}
	
	public ImageBean getIcon() {
		return icon;
	}
	public void setIcon(ImageBean icon) {
		this.icon = icon;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUser_area() {
		return user_area;
	}
	public void setUser_area(String user_area) {
		this.user_area = user_area;
	}
	
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getUser_type() {
		return user_type;
	}
	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCharacter_signature() {
		return character_signature;
	}
	/**
	 * The parameter is named signature but the value goes into character_signature, the field Gson
	 * binds to the same-named JSON key.
	 */
	public void setCharacter_signature(String signature) {
		this.character_signature = signature;
	}
	public List<UserDeclaration> getDeclarations() {
		return declarations;
	}
	public void setDeclarations(List<UserDeclaration> declarations) {
		this.declarations = declarations;
	}
	public String getDetailinfo() {
		return detailinfo;
	}
	public void setDetailinfo(String detailinfo) {
		this.detailinfo = detailinfo;
	}
	public String getFollowers() {
		return followers;
	}
	public void setFollowers(String followers) {
		this.followers = followers;
	}
	public int getFollowing() {
		return following;
	}
	public void setFollowing(int following) {
		this.following = following;
	}
	public String getUser_experence() {
		return user_experence;
	}
	public void setUser_experence(String user_experence) {
		this.user_experence = user_experence;
	}
	public String getRank() {
		return rank;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public String getUser_kmoney() {
		return user_kmoney;
	}
	public void setUser_kmoney(String user_kmoney) {
		this.user_kmoney = user_kmoney;
	}
	public String getNeed_bind() {
		return need_bind;
	}
	public void setNeed_bind(String need_bind) {
		this.need_bind = need_bind;
	}
	public String getUser_works_count() {
		return user_works_count;
	}
	public void setUser_works_count(String user_works_count) {
		this.user_works_count = user_works_count;
	}
	public String getIsQQFriend() {
		return isQQFriend;
	}
	public void setIsQQFriend(String isQQFriend) {
		this.isQQFriend = isQQFriend;
	}
	public List<BindUser> getBindedUsers() {
		return bindedUsers;
	}
	public void setBindedUsers(List<BindUser> bindedUsers) {
		this.bindedUsers = bindedUsers;
	}
	
}

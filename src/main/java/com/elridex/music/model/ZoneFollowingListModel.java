/*
 * Plain holder for one row of a following list, field for field the same as ZoneFollowerListModel:
 * name, sex and two int counts that default to 0. It has no annotations, so if Gson fills it, the
 * JSON keys must equal the field names.
 */
package com.elridex.music.model;

public class ZoneFollowingListModel {
	
	private String name;
	private String sex;
	private int followingNum;
	private int followerNum;
	
	
	public int getFollowerNum() {
		return followerNum;
	}
	public int getFollowingNum() {
		return followingNum;
	}
	public String getName() {
		return name;
	}
	public String getSex() {
		return sex;
	}
	public void setFollowerNum(int followerNum) {
		this.followerNum = followerNum;
	}
	public void setFollowingNum(int followingNum) {
		this.followingNum = followingNum;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}

	
	

}

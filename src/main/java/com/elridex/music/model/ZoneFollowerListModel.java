/*
 * Plain holder for one follower row: name, sex, and following and follower counts stored as ints
 * that default to 0. It has the same fields and accessors as ZoneFollowingListModel but shares no
 * type with it, so a change to one is not reflected in the other.
 */
package com.elridex.music.model;

public class ZoneFollowerListModel {
	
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

/*
 * Describes one contest as Gson reads it: name, description, counts, dates and status, all as
 * strings. It also holds three nested lists for the contest's songs, cover images and entered
 * works. Counts, rank and times are text too, so sorting or comparing them needs parsing by the
 * caller. Lists absent from the JSON stay null rather than empty, so check before iterating.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Competition {
    private String race_id;//大赛的ID
    private String race_name;//大赛的名称
    private String race_detail_info;//大赛的简介
    /**
     * The JSON key is "works_name" while the field and its accessors say keyword. getWorks_keyword
     * returns whatever the server sent under works_name.
     */
    @SerializedName("works_name")
    private String works_keyword;//参赛作品名称的关键字
    /**
     * join_count, support and rank are strings, so comparing them as text misorders them:
     * "10".compareTo("9") is negative, putting 10 before 9. Parse them to numbers first.
     */
    private String join_count;//参赛人数
    private String support;//给参赛作品投票数
    private String rank;//当前作品排名
    private String works_id;//参赛作品ID
    private String begin;//大赛开始时间
    private String end;//大赛结束时间
    private String status; //大赛状态
    private String deadline;//报名截止时间
    private String createtime; //创建时间
    @SerializedName("arr_race_music_obj")
    private List<Music> musicList;//大赛歌曲
    /**
     * Cover images come from "race_img" as a list of ImageBean, so one contest can carry several
     * images, or none when the key is missing.
     */
    @SerializedName("race_img")
    private List<ImageBean> coverList;//大赛图片
    @SerializedName("arr_works_obj")
    private List<RecordBean> recordList;/** 作品信息 */
	public String getRace_id() {
		return race_id;
	}
	public void setRace_id(String race_id) {
		this.race_id = race_id;
	}
	public String getRace_name() {
		return race_name;
	}
	public void setRace_name(String race_name) {
		this.race_name = race_name;
	}
	public String getRace_detail_info() {
		return race_detail_info;
	}
	public void setRace_detail_info(String race_detail_info) {
		this.race_detail_info = race_detail_info;
	}
	public String getWorks_keyword() {
		return works_keyword;
	}
	public void setWorks_keyword(String works_keyword) {
		this.works_keyword = works_keyword;
	}
	public String getJoin_count() {
		return join_count;
	}
	public void setJoin_count(String join_count) {
		this.join_count = join_count;
	}
	public String getSupport() {
		return support;
	}
	public void setSupport(String support) {
		this.support = support;
	}
	public String getRank() {
		return rank;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public String getWorks_id() {
		return works_id;
	}
	public void setWorks_id(String works_id) {
		this.works_id = works_id;
	}
	public String getBegin() {
		return begin;
	}
	public void setBegin(String begin) {
		this.begin = begin;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDeadline() {
		return deadline;
	}
	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public List<Music> getMusicList() {
		return musicList;
	}
	public void setMusicList(List<Music> musicList) {
		this.musicList = musicList;
	}
	public List<ImageBean> getCoverList() {
		return coverList;
	}
	public void setCoverList(List<ImageBean> coverList) {
		this.coverList = coverList;
	}
	public List<RecordBean> getRecordList() {
		return recordList;
	}
	public void setRecordList(List<RecordBean> recordList) {
		this.recordList = recordList;
	}
    
}

/*
 * Plain holder for one work: its ID, name, image and ring URLs, type, view count, duration and
 * upload time, all as strings, plus a linked RecordSong. No field carries a Gson annotation, and
 * the field names mix camelCase with underscores (imageUrl, ring_Url, work_id). Any JSON mapping
 * by field name must therefore use these exact spellings.
 */
package com.elridex.music.model;

public class LocalWorks {
	private String work_id;
	private String imageUrl;
	private String pkIds;
	private String ring_Url;
	private String type;
	private String viewNum;
	private String work_name;
	/**
	 * Duration, view count and upload time are stored as strings with no unit or format fixed
	 * here, so producers and readers must agree on one.
	 */
	private String work_during;
	private String upLoadTime;
	/**
	 * recordSong is the only field that is not a string. It stays null unless setRecordSong is
	 * called.
	 */
	private RecordSong recordSong;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getPkIds() {
		return pkIds;
	}

	public RecordSong getRecordSong() {
		return recordSong;
	}

	public String getRing_Url() {
		return ring_Url;
	}

	public String getType() {
		return type;
	}

	public String getUpLoadTime() {
		return upLoadTime;
	}

	public String getViewNum() {
		return viewNum;
	}

	public String getWork_during() {
		return work_during;
	}

	public String getWork_id() {
		return work_id;
	}

	public String getWork_name() {
		return work_name;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setPkIds(String pkIds) {
		this.pkIds = pkIds;
	}

	public void setRecordSong(RecordSong recordSong) {
		this.recordSong = recordSong;
	}

	public void setRing_Url(String ring_Url) {
		this.ring_Url = ring_Url;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpLoadTime(String upLoadTime) {
		this.upLoadTime = upLoadTime;
	}

	public void setViewNum(String viewNum) {
		this.viewNum = viewNum;
	}

	public void setWork_during(String work_during) {
		this.work_during = work_during;
	}

	public void setWork_id(String work_id) {
		this.work_id = work_id;
	}

	public void setWork_name(String work_name) {
		this.work_name = work_name;
	}

}

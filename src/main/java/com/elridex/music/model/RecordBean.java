/*
 * One work entry read from JSON by Gson, with its counts, urls, size, length and times all kept as
 * strings for callers to parse. It nests the Music it belongs to (music_obj), its User (user_obj)
 * and its images. Music in turn holds RecordBean lists under arr_works_obj, so the two types nest
 * within each other and parsing goes only as deep as the JSON does. The accessors store and return
 * values and references with no checks.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecordBean
{
	private String				works_id;

	/**
	 * The JSON key is works_name, not works_keyword, so getWorks_keyword returns the reply's
	 * works_name value. Renaming this field does not change the key Gson uses.
	 */
	@SerializedName("works_name")
	private String				works_keyword;

	private String				works_word_url;
	private String				works_url;
	private String				works_filesize;
	private String				works_ring_url;
	/**
	 * Length is text; callers must convert it, and since a missing key leaves null they should
	 * guard before parsing.
	 */
	private String				works_seconds;
	private String				review_count;
	private String				row_num;

	private String				view_count;
	private String				support;
	private String				oppose;
	private String				status;
	private String				createtime;

	/**
	 * i_followed binds by name and stays a string; nothing here maps it to a boolean.
	 */
	private String				i_followed;

	@SerializedName("music_obj")
	private Music				music;

	@SerializedName("user_obj")
	private User				user;

	/**
	 * When arr_works_img_obj is absent, imageList stays null, so getImageList can return null
	 * rather than an empty list.
	 */
	@SerializedName("arr_works_img_obj")
	private List<ImageBean>		imageList;

	public RecordBean()
	{
	}

	public String getI_followed()
	{
		return i_followed;
	}

	public void setI_followed(String i_followed)
	{
		this.i_followed = i_followed;
	}

	public String getWorks_id()
	{
		return works_id;
	}

	public void setWorks_id(String works_id)
	{
		this.works_id = works_id;
	}

	public String getWorks_word_url()
	{
		return works_word_url;
	}

	public void setWorks_word_url(String works_word_url)
	{
		this.works_word_url = works_word_url;
	}

	public String getWorks_url()
	{
		return works_url;
	}

	public void setWorks_url(String works_url)
	{
		this.works_url = works_url;
	}

	public String getWorks_filesize()
	{
		return works_filesize;
	}

	public void setWorks_filesize(String works_filesize)
	{
		this.works_filesize = works_filesize;
	}

	public String getWorks_ring_url()
	{
		return works_ring_url;
	}

	public void setWorks_ring_url(String works_ring_url)
	{
		this.works_ring_url = works_ring_url;
	}

	public String getWorks_seconds()
	{
		return works_seconds;
	}

	public void setWorks_seconds(String works_seconds)
	{
		this.works_seconds = works_seconds;
	}

	public String getReview_count()
	{
		return review_count;
	}

	public void setReview_count(String review_count)
	{
		this.review_count = review_count;
	}

	public String getView_count()
	{
		return view_count;
	}

	public void setView_count(String view_count)
	{
		this.view_count = view_count;
	}

	public String getSupport()
	{
		return support;
	}

	public void setSupport(String support)
	{
		this.support = support;
	}

	public String getOppose()
	{
		return oppose;
	}

	public void setOppose(String oppose)
	{
		this.oppose = oppose;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getCreatetime()
	{
		return createtime;
	}

	public void setCreatetime(String createtime)
	{
		this.createtime = createtime;
	}

	public String getRow_num()
	{
		return row_num;
	}

	public void setRow_num(String row_num)
	{
		this.row_num = row_num;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's edits change this work's images.
	 */
	public List<ImageBean> getImageList()
	{
		return imageList;
	}

	public void setImageList(List<ImageBean> imageList)
	{
		this.imageList = imageList;
	}

	public Music getMusic()
	{
		return music;
	}

	public void setMusic(Music music)
	{
		this.music = music;
	}

	public User getUser()
	{
		return user;
	}

	public void setUser(User user)
	{
		this.user = user;
	}

	public String getWorks_keyword() {
		return works_keyword;
	}

	public void setWorks_keyword(String works_keyword) {
		this.works_keyword = works_keyword;
	}
}

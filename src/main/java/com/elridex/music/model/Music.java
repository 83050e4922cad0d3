/*
 * Holds one song record read from JSON by Gson. Fields marked @SerializedName bind to that key;
 * the others bind to their own names under Gson's default naming. Ids, urls, sizes, times and
 * difficulty are all kept as text, so callers parse any numbers or dates themselves. Nested lists
 * carry images, categories, accompaniments and works, and singer_obj carries one Singer. A key
 * missing from the JSON leaves its field null. The accessors only read and write fields, with no
 * checks or copies.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Music
{
	private String							music_name;

	private String							music_name_py;

	/**
	 * music_type is a single string, kept apart from the category objects in musicTypeList;
	 * nothing here keeps the two consistent.
	 */
	private String							music_type;
	private String							music_url;
	private String							music_word_url;
	private String							music_word_type;
	private String							music_id;
	private String							music_right;

	private String							status;
	
	private String 							difficulty; //歌曲难易度;

	private String							createtime;

	/**
	 * The file size is a string, so a caller must parse it before doing arithmetic, and must guard
	 * against null when the key is absent.
	 */
	private String							music_filesize;

	/**
	 * When arr_music_img_obj is absent, imageList stays null rather than empty, so callers check
	 * for null before iterating.
	 */
	@SerializedName("arr_music_img_obj")
	private List<ImageBean>					imageList; // 歌曲图片

	@SerializedName("arr_music_cat_obj")
	private List<BaseType>					musicTypeList; // 歌曲类别

	@SerializedName("singer_obj")
	private Singer							singer_obj; // 歌手信息

	@SerializedName("arr_accompany_obj")
	private List<AccompanyMusic>			okmusic; // 歌曲伴奏信息

	/**
	 * RecordBean holds its own Music under music_obj, so the two types can nest within each other;
	 * parsing goes only as deep as the JSON does.
	 */
	@SerializedName("arr_works_obj")
	private List<RecordBean>				recordList;

	/**
	 * Gson can build instances through this no-arg constructor. No fields have initializers, so
	 * every field starts null.
	 */
	public Music()
	{
	}

	public String getMusic_name()
	{
		return music_name;
	}

	public void setMusic_name(String music_name)
	{
		this.music_name = music_name;
	}

	public String getMusic_name_py()
	{
		return music_name_py;
	}

	public void setMusic_name_py(String music_name_py)
	{
		this.music_name_py = music_name_py;
	}

	public String getMusic_type()
	{
		return music_type;
	}

	public void setMusic_type(String music_type)
	{
		this.music_type = music_type;
	}

	public String getMusic_url()
	{
		return music_url;
	}

	public void setMusic_url(String music_url)
	{
		this.music_url = music_url;
	}

	public String getMusic_word_url()
	{
		return music_word_url;
	}

	public void setMusic_word_url(String music_word_url)
	{
		this.music_word_url = music_word_url;
	}


	public String getMusic_id()
	{
		return music_id;
	}

	public void setMusic_id(String music_id)
	{
		this.music_id = music_id;
	}

	public String getMusic_right()
	{
		return music_right;
	}

	public void setMusic_right(String music_right)
	{
		this.music_right = music_right;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	public String getCreatetime()
	{
		return createtime;
	}

	public void setCreatetime(String createtime)
	{
		this.createtime = createtime;
	}

	public String getMusic_filesize()
	{
		return music_filesize;
	}

	public void setMusic_filesize(String music_filesize)
	{
		this.music_filesize = music_filesize;
	}

	/**
	 * Returns the stored list itself, so a caller's edits to it change this object.
	 */
	public List<BaseType> getMusicTypeList()
	{
		return musicTypeList;
	}

	public void setMusicTypeList(List<BaseType> musicTypeList)
	{
		this.musicTypeList = musicTypeList;
	}

	public List<ImageBean> getImageList()
	{
		return imageList;
	}

	public void setImageList(List<ImageBean> imageList)
	{
		this.imageList = imageList;
	}

	public String getMusic_word_type() {
		return music_word_type;
	}

	public void setMusic_word_type(String music_word_type) {
		this.music_word_type = music_word_type;
	}

	public Singer getSinger_obj() {
		return singer_obj;
	}

	public void setSinger_obj(Singer singer_obj) {
		this.singer_obj = singer_obj;
	}

	public List<AccompanyMusic> getOkmusic() {
		return okmusic;
	}

	public void setOkmusic(List<AccompanyMusic> okmusic) {
		this.okmusic = okmusic;
	}

	public List<RecordBean> getRecordList() {
		return recordList;
	}

	public void setRecordList(List<RecordBean> recordList) {
		this.recordList = recordList;
	}
}

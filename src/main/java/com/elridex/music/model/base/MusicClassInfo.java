/*
 * Holds one search category read from JSON: its id, name, attribute type, result URL, zip address
 * and an image. It implements Serializable, so instances can be written with Java serialization.
 */
package com.elridex.music.model.base;

import com.google.gson.annotations.SerializedName;
import com.elridex.music.model.ImageBean;

import java.io.Serializable;

public class MusicClassInfo implements Serializable
{
	/**
	 * 流派
	 */

	private static final long serialVersionUID = 1;
	
	/**
	 * 类别nedId
	 */
	private String search_type_id;
	/**
	 * 类别名称
	 */
	private String search_type_name;
	
	/**
	 * 属性名称
	 */
	private String search_type;
	/**
	 * search_result_url地址
	 */
	private String search_result_url;
	
	/**
	 * search_result_zip地址
	 */
	private String search_result_zip;
	
	/**
	 * The JSON key search_img_obj fills classImage; every other field is matched by its own name.
	 */
	@SerializedName("search_img_obj")
	private ImageBean classImage;
	
	/**
	 * UI selection flag with no accessors, so callers read and write it directly; it isn't
	 * transient, so Java serialization and Gson both include it.
	 */
	public boolean isChecked = false;
	
	
	public String getSearch_type_id()
	{
		return search_type_id;
	}

	public void setSearch_type_id(String search_type_id)
	{
		this.search_type_id = search_type_id;
	}

	public String getSearch_type_name()
	{
		return search_type_name;
	}

	public void setSearch_type_name(String search_type_name)
	{
		this.search_type_name = search_type_name;
	}

	public ImageBean getClassImage()
	{
		return classImage;
	}

	public void setClassImage(ImageBean classImage)
	{
		this.classImage = classImage;
	}
	
	public String getSearch_type() {
		return search_type;
	}

	public void setSearch_type(String search_type) {
		this.search_type = search_type;
	}

	public String getSearch_result_url() {
		return search_result_url;
	}

	public void setSearch_result_url(String search_result_url) {
		this.search_result_url = search_result_url;
	}

	public String getSearch_result_zip() {
		return search_result_zip;
	}

	public void setSearch_result_zip(String search_result_zip) {
		this.search_result_zip = search_result_zip;
	}
}

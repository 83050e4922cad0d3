/*
 * Adds a reply's list of races to Resp's code and error message. Each entry is a Competition.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Filled from the key race_list.
 */
public class RaceList extends Resp {
	private static final long serialVersionUID = 1L;

	@SerializedName("race_list")
	private List<Competition> list;

	public List<Competition> getList() {
		return list;
	}
}

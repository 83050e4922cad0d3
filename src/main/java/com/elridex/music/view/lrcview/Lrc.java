/*
 * Stores parsed lyrics as four parallel lists (text, start time, end time and per-character
 * times), which addText always appends to together, so one index names the same line in each. The
 * getters hand out these live lists, so callers that edit them change this object. Bracketed
 * secondary text is kept in englistTextList in the order it was read.
 */
package com.elridex.music.view.lrcview;

import java.util.ArrayList;
import java.util.List;

/**
 * 本封装歌词的数据类
 */
public class Lrc {
	List<String> lrcList = null; // 歌词
	List<int[]> charTime = null; // 逐字的变化时间
	List<Integer> starTimes = null; // 行的开始时间
	List<Integer> endTime = null; // 行的结束时间

	public boolean isHasEnglishText = false;
	public List<String> englistTextList;

	public Lrc() {
		charTime = new ArrayList<int[]>();
		lrcList = new ArrayList<String>();
		englistTextList = new ArrayList<String>();
		starTimes = new ArrayList<Integer>();
		endTime = new ArrayList<Integer>();
	}

	/**
	 * 添加歌词提示信息
	 */
	public void addText(int startTime, int endTime, String lrcText, int[] charTimes) {
		lrcList.add(lrcText);
		charTime.add(charTimes);
		this.starTimes.add(startTime);
		this.endTime.add(endTime);
	}

	/**
	 * 获取歌词当前每一个字的变化时间
	 */
	public List<int[]> getCharTimeList() {
		return charTime;
	}

	/**
	 * 获取每一行歌词的结束时间
	 */
	public List<Integer> getEndTimelist() {
		return endTime;
	}
	
	/**
	 * 歌词信息
	 */
	public List<Object> getLrcInfomation(int index) {
		List<Object> list = null;
		// An index outside any of the lists makes this print the error and return null.
		try {
			list = new ArrayList<Object>();
			list.add(starTimes.get(index));
			list.add(endTime.get(index));
			list.add(lrcList.get(index));
			list.add(charTime.get(index));
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * 返回歌词列表
	 */
	public List<String> getLrcText() {
		return lrcList;
	}

	/**
	 * 获取歌词每一行的开始时间
	 */
	public List<Integer> getStartTimeList() {
		return starTimes;
	}

}

/*
 * Response whose "works_list" array becomes a list of RecordBean; the list is null, not empty,
 * when the key is absent.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WorkList extends Resp{

	@SerializedName("works_list")
	private List<RecordBean> beanlist;
	
	public List<RecordBean> getBeanlist() {
		return beanlist;
	}

	public void setBeanlist(List<RecordBean> beanlist) {
		this.beanlist = beanlist;
	}
	
	
}

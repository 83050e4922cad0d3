/*
 * Response type carrying the share_url and share_word strings, bound by field name, plus the
 * shared work read from works_obj into a RecordBean. MyWork reads its work from the same works_obj
 * key.
 */
package com.elridex.music.model;

import com.google.gson.annotations.SerializedName;

public class ShareWork extends Resp
{

	private String				share_url;
	private String				share_word;

	@SerializedName("works_obj")
	private RecordBean			work;

	public ShareWork()
	{
	}

	public String getShare_url()
	{
		return share_url;
	}

	public void setShare_url(String share_url)
	{
		this.share_url = share_url;
	}

	public String getShare_word()
	{
		return share_word;
	}

	public void setShare_word(String share_word)
	{
		this.share_word = share_word;
	}

	public RecordBean getWork()
	{
		return work;
	}

	public void setWork(RecordBean work)
	{
		this.work = work;
	}

}

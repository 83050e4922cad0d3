/*
 * Song record with public fields for ids, urls, local paths, sizes, type, download state and
 * paging. compareTo sorts by singer and song name, but equals and hashCode look only at id, so
 * sorting and hashing use different keys; for example, a TreeSet treats two ids with the same
 * singer and name as one entry. clone builds a field-by-field copy of only some of the fields.
 */
package com.elridex.music.model;

import java.io.Serializable;

/**
 * 歌曲封装类
 */
public class Song implements Serializable, Comparable<Song>
{
	/**
	 * 业务类型：对于点歌，下载单首歌曲
	 */
	public static final int TYPE_THEME = 1;
	/**
	 * 业务类型：对于竞赛
	 */
	public static final int TYPE_COMPETITION = 0;
	private static final long serialVersionUID = 1L;
	/**
	 * 歌曲id
	 */
	public String id;
	public String songName;
	public String musicUrl;
	public String musicFilePath;

	// 根据放入本地歌曲数据库的时间而定
	public long date;

	// 本地歌曲字母表序
	public String abbreviate;

	// 伴奏地址
	public String okMusicUrl;

	/**
	 * 歌词路径
	 */
	public String lrcUrl;

	public String okMusicFilePath;

	public String lrcFilePath;

	public long songFileSize;

	public long oksongFileSize;

	public double orderno = 0.0;

	/**
	 * 歌手
	 */
	public long rsid;

	public String rsinger;

	public long rsingerId;

	/**
	 * 主题名称
	 */
	public String typeName;

	/**
	 * 主题ID或赛事ID或主题包排名
	 */
	public long typeId;

	/**
	 * 业务类型：0赛事，1点歌 1:允许重唱2:需要对方有该歌曲
	 * 对于已开始录制的赛事不能点歌
	 */
	public int type = 1;

	/**
	 * 赛事点歌ID
	 */
	public String pkId;

	public int pid;

	// 伴奏ID
	public String accompanyId;

	// 下载类型(强制扣除与非强制扣除)
	public String ispur;

	/**
	 * 需要的积分值
	 */
	public int jifen = 0;
	// 需要下载的价格
	public int price;


	/**
	 * 点歌主题名称备注
	 */
	public String rzjn;

	/**
	 * 点歌主题ID
	 */
	public long rzjid;

	// 图片路径
	public String logoPath;
	public String logourl;

	/**
	 * 歌曲的串联ID
	 */
	public String nextid;
	public String previousid;

	public String des;

	// 描述下载状态(未下载,下载中,已下载)
	public static final int DOWNLOAD_STATE_NOT_DOWNLOAD = 0;
	public static final int DOWNLOAD_STATE_DOWNLOADING = 1;
	public static final int DOWNLOAD_STATE_DOWNLOADED = 2;
	/**
	 * 描述下载状态(未下载,下载中,已下载)
	 */
	public int downloadState;

	/**
	 * 歌曲的下载大小
	 */
	public long downloadedSize;
	// 设定每页显示多少
	public int pageSize;
	public int pageIndex;
	public int totalPage;
	/**
	 * 歌曲列表束褥
	 */
	public int step;

	// 下载歌曲的进度
	public int progress = 0;

	public boolean iscancle = false;

	public boolean ischecked = false;

	public String index;


	/**
	 * Builds a new Song instead of calling super.clone, so Cloneable is not needed. Fields not
	 * listed here, such as date, accompanyId, price, progress and index, take their declared
	 * defaults in the copy; for example, a source with progress 40 gives a copy with progress 0.
	 */
	@Override
	public Song clone() throws CloneNotSupportedException {
		Song obj = new Song();
		obj.id = this.id;
		obj.des = this.des;
		obj.downloadedSize = this.downloadedSize;
		obj.downloadState = this.downloadState;
		obj.lrcFilePath = this.lrcFilePath;
		obj.lrcUrl = this.lrcUrl;
		obj.musicFilePath = this.musicFilePath;
		obj.musicUrl = this.musicUrl;
		obj.okMusicFilePath = this.okMusicFilePath;
		obj.okMusicUrl = this.okMusicUrl;
		obj.pkId = this.pkId;
		obj.songFileSize = this.songFileSize;
		obj.oksongFileSize = this.oksongFileSize;
		obj.rsid = this.rsid;
		obj.rsinger = this.rsinger;
		obj.rsingerId = this.rsingerId;
		obj.rzjn = this.rzjn;
		obj.songFileSize = this.songFileSize;
		obj.songName = this.songName;
		obj.type = this.type;
		obj.typeId = this.typeId;
		obj.typeName = this.typeName;

		return obj;
	}

	/**
	 * Compares rsinger + "-" + songName, so "A-Hello" sorts before "B-Alpha" because "A" comes
	 * before "B"; a null part appears as the text "null". A null argument returns 0 instead of
	 * throwing.
	 */
	@Override
	public int compareTo(Song another)
	{
		int i = 0;
		if (another == null)
		{
			i = 0;
		} else
		{
			String name1 = rsinger + "-" + songName;
			String name2 = another.rsinger + "-" + another.songName;
			i = name1.compareTo(name2);
		}
		return i;
	}


	/**
	 * True only when obj is a Song whose id equals this one's. A non-Song argument, or a null id
	 * on obj, throws inside the try, prints a stack trace and returns false.
	 */
	@Override
	public boolean equals(Object obj)
	{
		try
		{
			if (obj != null && ((Song) obj).id.equals(this.id))
			{
				return true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Based on id only, matching equals.
	 */
	@Override
	public int hashCode()
	{
		// A null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString()
	{
		// Lists only the id, name, urls and paths; sizes, type and state are left out.
		return "id=" + id + ",songname=" + songName + ",musicUrl=" + musicUrl + ",musicFilePath=" + musicFilePath + ",okMusicUrl=" + okMusicUrl + ",okMusicFilePath=" + okMusicFilePath + ",lrcUrl=" + lrcUrl + ",lrcFilePath=" + lrcFilePath;
	}

}

/*
 * Serializable download descriptor with public fields for the source url, target path and file
 * name, byte counts, type, ids and a result string. Java serialization also writes the data field,
 * so it must hold a Serializable object or null, or writing a Resource throws
 * NotSerializableException.
 */
package com.elridex.music.model;

import java.io.Serializable;

public class Resource implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * 唯一标识,如果是图片或视频时id=0，其他都用iid
	 */
	public String				url;
	/**
	 * 存放路径
	 */
	public String				filePath;
	/**
	 * 文件名
	 */
	public String				fileName;
	public long					downLoadSize;

	public long					totleLength;

	/**
	 * 资源的iid
	 */
	public long					id;

	/**
	 * 场次id
	 */
	public String				actid;

	/**
	 * 用于区分是下载图片、视频、铃声还是下载歌曲 0:图片或视频 1:铃声 5:歌曲
	 */
	public int					type				= -1;

	/**
	 * 分享资源的pkid号
	 */
	public long					pkId;

	// 用来存放对应的歌曲id
	public long					singleId;
	/**
	 * 不同的下载，有不同的结果(0:下载成功,1:下载继续,2:下载继续) 取值和返回值都有效
	 */
	public String				result				= null;

	public int					shipin				= 0;

	public Object				data				= null;

	// 专供分享模块使用的id,区分是从分享模块中过来的下载
	public int					shareId				= 0;
	
	// 歌曲文件存放目录 用以做同一个文件夹下 歌曲的原唱和伴奏的处理
	public String				songFilePath;
	
	// 歌曲存放的目录下的伴奏路径
	public String				musicFilePath;
	
	public String				musicFileUrl;
}

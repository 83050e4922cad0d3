/*
 * Server endpoint URLs. Each one is the HOST plus the same client.php script, told apart only by
 * its action query parameter. The server therefore routes requests by that action value. MUSIC
 * uses action=search, while LOCAL_MUSIC uses action=music.
 */
package com.elridex.music.util;

public class RequestUrls {
	
	/**
	 * Every endpoint is a compile-time constant built from HOST. Java inlines such constants into
	 * the classes that use them, so after a change to HOST those classes must be recompiled too.
	 */
	private static final String HOST = "http://client.songapp.example";
	
	/**初始化弹出框方法类*/
	public static final String INIT_DIALOG = HOST + "/client.php?action=init";
	
	/**处理歌手的相关请求类*/
	public static final String SINGER = HOST + "/client.php?action=singer";
	/**处理专辑的业务请求类*/
	public static final String ALBUM = HOST + "/client.php?action=album";
	/**处理用户相关的信息*/
	public static final String USER = HOST + "/client.php?action=user";
	
	/**处理作品相关的资源*/
	public static final String WORKS = HOST + "/client.php?action=works";
	/**处理点评相关信息*/
	public static final String COMMEND = HOST + "/client.php?action=commend";
	/**处理歌曲*/
	public static final String MUSIC = HOST + "/client.php?action=search";
	/**获取系统信息*/
	public static final String SYSTEM = HOST + "/client.php?action=system";
	/**获取本地音乐********/
	public static final String LOCAL_MUSIC = HOST + "/client.php?action=music";
	/**处理登录用户与关注用户的关系*/
	public static final String MY_FOLLOW = HOST + "/client.php?action=follow";
	/**意见反馈*/
	public static final String FEED_BACK = HOST + "/client.php?action=feedback";
	/**关注人列表*/
	public static final String HOT_USER_HOME = HOST + "/client.php?action=hot_user";
	/**海报作品列表*/
	public static final String HOT_WORKS = HOST+"/client.php?action=hot_works";
	/************** 记录表******************/
	public static final String LOG=HOST+"/client.php?action=behavior";
	/************** 获取小红点信息*********************/
	public static final String GET_MESSAGE=HOST+"/client.php?action=getmsg";
	/*************** PK请求******************/
	public static final String RACE=HOST+"/client.php?action=race";
	
	/***************** 提交包名的接口***************************/
	public static final String PACKAGE=HOST+"/client.php?action=packagename";
}

/*
 * Process-wide static strings that describe the device and client, such as version, identifiers,
 * location, channel, hardware and network type. Each field is null until something assigns it. The
 * fields are plain mutable statics with no synchronization.
 */
package com.elridex.music.util;

public class RequestParm {

	public static String cver;// 主版本号

	public static String cvername;// 版本名

	public static String mac;// mac号

	public static String imei;// 手机唯一标识。

	public static String guid;

	public static String imsi;// SIM卡标识

	public static String identity;

	public static String pname;

	public static String loc;// 用户所在地区

	public static String root;// 是否ROOT

	public static String channel_id;// 渠道编号

	public static String plf;// 平台

	public static String cpu;

	public static String fac;// 厂商

	public static String mod;// 机型

	public static String rel;

	public static String cpuid;

	public static String cputype;

	public static String sdk;

	public static String dev;

	public static String sim;

	public static String tel;

	public static String nettype;// 网络类型

	public static String dpi;// 分辨率

}

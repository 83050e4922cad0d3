/*
 * URL-encodes upload parameter names and values into ASCII bytes, and maps URLs to cache file
 * names through MD5.
 */
package com.elridex.music.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 上传参数以Http头传送，头只能带ASCII：名和值都按UTF-8做URL编码
 */
public class StringUtil {

	public static byte[] trans(String name) {
		return encode(name);
	}

	/**
	 * null 作为空串传送
	 */
	public static byte[] encode(String value) {
		try {
			// URLEncoder output is pure ASCII, so the US-ASCII conversion loses nothing; a space
			// becomes "+".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8").getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 由网址得到本地缓存文件名（不带后缀），不同网址得到不同的名字
	 */
	public static String getFileNameNoHouChuo(String url) {
		// The MD5 hex gives a fixed 32-character name.
		return Md5Util.getMD5Str(url);
	}
}

/*
 * Stores raw JSON strings as files named by a key under DIR_CACHE and reads them back into model
 * objects through ModelParser. write and getLocalfromCacheJson pair on the same key and both use
 * UTF-8.
 */
package com.elridex.music.util;

import com.elridex.music.activity.ContextApplication;
import com.elridex.music.exception.KmusicException;
import com.elridex.music.parser.ModelParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 离线缓存：服务器返回的json原样存在 DIR_CACHE 下，文件名即缓存的键
 */
public class CacheFileManager {

	/**
	 * 没有缓存时返回null
	 */
	public static <T> T getLocalfromCacheJson(String key, Class<T> classOfT) throws KmusicException, IOException {
		// The key is appended to DIR_CACHE as it stands, so it has to be a valid file name.
		File file = new File(ContextApplication.DIR_CACHE + key);
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024 * 10];
			int len;
			// Reads in 10 KB chunks until end of stream, whatever the file size.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return ModelParser.getObjectfromJson(out.toString("UTF-8"), classOfT);
	}

	public static void write(String json, String key) {
		try {
			// Opening without append replaces any earlier entry for the same key.
			FileOutputStream out = new FileOutputStream(ContextApplication.DIR_CACHE + key);
			try {
				out.write(json.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Failures are only logged, so the caller gets no signal and a later read may find no
			// file.
			e.printStackTrace();
		}
	}
}

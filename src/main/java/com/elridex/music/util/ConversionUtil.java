/*
 * Formats song durations and sizes for display.
 */
package com.elridex.music.util;

/**
 * 本地歌曲的时长和大小的显示格式
 */
public class ConversionUtil {

	/**
	 * 毫秒 -> m:ss
	 */
	public static String TimeFormat(long millis) {
		return FileUtils.getTimeFromInt((int) millis);
	}

	/**
	 * 字节 -> 兆
	 */
	public static String BT2MB(long bytes) {
		// Example: 5242880 bytes gives "5.00M".
		return String.format("%.2fM", bytes / 1048576.0);
	}
}

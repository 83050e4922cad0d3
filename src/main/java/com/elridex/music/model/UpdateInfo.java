package com.elridex.music.model;

/**
 * A newer version of the app: what it brings and where its APK lies.
 */
public class UpdateInfo {
	private String content;
	private String apk_url;

	public String getContent() {
		return content;
	}

	public String getApk_url() {
		return apk_url;
	}
}

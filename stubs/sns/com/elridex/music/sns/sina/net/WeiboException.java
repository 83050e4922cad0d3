/*
 * Stand-in for the Sina Weibo SDK's WeiboException, which can't be had here: an error the platform
 * answers.
 */
package com.elridex.music.sns.sina.net;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}

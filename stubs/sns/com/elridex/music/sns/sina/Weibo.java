/*
 * Stand-in for the Sina Weibo SDK's Weibo (the signed-in session and its API requests), which can't
 * be had here. It reaches no network: a request signed with a token is accepted and goes nowhere.
 */
package com.elridex.music.sns.sina;

import android.content.Context;

import com.elridex.music.sns.sina.net.Token;
import com.elridex.music.sns.sina.net.WeiboException;
import com.elridex.music.sns.sina.net.WeiboParameters;

public class Weibo {

	private static final String APP_KEY = "YOUR_SINA_APP_KEY";

	private Token accessToken;

	public Weibo(Token accessToken) {
		this.accessToken = accessToken;
	}

	public static String getAppKey() {
		return APP_KEY;
	}

	public Token getAccessToken() {
		return accessToken;
	}

	/**
	 * Answers an empty response to a request signed with a token, and refuses one without.
	 */
	public String request(Context context, String url, WeiboParameters params, String httpMethod,
			Token token) throws WeiboException {
		if (token == null) {
			throw new WeiboException("not signed in");
		}
		return "";
	}
}

/*
 * Stand-in for the QQ open platform's sign-in and share, which can't be had here. It reaches no
 * network: content shared with a stored token is accepted and goes nowhere, and a sign-in hands back
 * a new token.
 */
package com.elridex.music.sns.qq;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class QQShareApi {

	/** The last content accepted. */
	public static String lastPosted;

	private Context context;

	public QQShareApi(Context context) {
		this.context = context;
	}

	/**
	 * Accepted when prefs "qq_sns" hold a token longer than one character.
	 */
	public void shareContent(String content) {
		String accessToken = context.getApplicationContext().getSharedPreferences("qq_sns", 0)
				.getString("access_token", "0");
		if (accessToken.length() > 1) {
			lastPosted = content;
		}
	}

	/**
	 * Sign-in without a platform: hands back a new token, its expiry timestamp and the user's uid
	 * under the keys the app stores.
	 */
	public Bundle authorize() {
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", String.valueOf(System.currentTimeMillis() / 1000 + 30 * 24 * 3600));
		values.putString("uid", UUID.randomUUID().toString());
		return values;
	}
}

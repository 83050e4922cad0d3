/*
 * Stand-in for the Sina Weibo SDK's sign-in, which can't be had here. It reaches no network: a
 * sign-in hands back a new token, and the session is built from the token the app stored.
 */
package com.elridex.music.sns.sina;

import android.content.Context;
import android.os.Bundle;

import com.elridex.music.sns.sina.net.Token;

import java.util.UUID;

public class AuthorizeUtil {

	private Context context;

	public AuthorizeUtil(Context context) {
		this.context = context;
	}

	/**
	 * The session of the token in prefs "sina_sns", signed in when it is longer than one character.
	 */
	public Weibo getWeibo() {
		String accessToken = context.getApplicationContext().getSharedPreferences("sina_sns", 0)
				.getString("access_token", "0");
		return new Weibo(accessToken.length() > 1 ? new Token(accessToken) : null);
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

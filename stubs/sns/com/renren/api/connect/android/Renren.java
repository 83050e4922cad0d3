/*
 * Stand-in for the Renren Connect SDK's Renren (the Renren session), which can't be had here. It
 * reaches no network: the session holds the token that a sign-in hands back or that the app stored.
 */
package com.renren.api.connect.android;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Renren {

	String accessToken;

	public Renren(String apiKey, String secret, String appId, Context context) {
	}

	/**
	 * The stand-in keeps no session of its own to restore.
	 */
	public void init(Context context) {
	}

	public void updateAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Sign-in without a platform: hands back a new token, its expiry timestamp and the user's uid
	 * under the keys the app stores, and keeps the token for this session.
	 */
	public Bundle authorize() {
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", String.valueOf(System.currentTimeMillis() / 1000 + 30 * 24 * 3600));
		values.putString("uid", UUID.randomUUID().toString());
		updateAccessToken(values.getString("access_token"));
		return values;
	}
}

/*
 * Stand-in for the Sina Weibo SDK's status update, which can't be had here. It reaches no network:
 * a status posted through a signed-in Weibo is accepted and goes nowhere.
 */
package com.elridex.music.sns.sina;

import android.content.Context;

import com.elridex.music.sns.sina.net.WeiboException;

import java.io.IOException;

public class ShareApi {

	/** The last status accepted. */
	public static String lastPosted;

	private Context context;

	public ShareApi(Context context) {
		this.context = context;
	}

	public void shareContent(Weibo weibo, String source, String status, String lon, String lat)
			throws IOException, WeiboException {
		weibo.request(context, "statuses/update", null, "POST", weibo.getAccessToken());
		lastPosted = status;
	}
}

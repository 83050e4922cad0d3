/*
 * Runs a Weibo request through the held Weibo instance and reports either the response string or a
 * WeiboException to a RequestListener. Because the Thread's run() is called directly instead of
 * start(), the request and both callbacks execute on the caller's thread before request() returns.
 */
package com.elridex.music.sns.sina.net;

import android.content.Context;

import com.elridex.music.sns.sina.Weibo;

import java.io.IOException;

/**
 * 请求工具类
 */
public class AsyncWeiboRunner {
    private Weibo mWeibo;

    public AsyncWeiboRunner(Weibo weibo) {
        this.mWeibo = weibo;
    }
    /**
     * 请求
     */
    public void request(final Context context, final String url,
                        final WeiboParameters params, final String httpMethod,
                        final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {

                try {
                    // The access token is read from the same Weibo instance at the moment of the
                    // call.
                    String resp = mWeibo.request(context, url, params,
                            httpMethod, mWeibo.getAccessToken());
                    listener.onComplete(resp);
                } catch (WeiboException e) {
                    listener.onError(e);
                }
            }
        }.run();
    }

    public interface RequestListener {
        public void onComplete(String response);

        public void onIOException(IOException e);

        public void onError(WeiboException e);

    }
}

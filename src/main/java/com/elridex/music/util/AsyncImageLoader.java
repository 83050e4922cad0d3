/*
 * Keeps a soft cache of downloaded drawables keyed by URL, plus a set of URLs being downloaded. A
 * miss for a URL not already loading starts a thread. The thread's result is posted to the main
 * looper, where the URL leaves the loading set and, on success, the drawable is cached and the
 * callback fires.
 */
package com.elridex.music.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 异步加载网络图片：已加载的直接返回，否则返回null，在后台下载，完成后在主线程回调
 */
public class AsyncImageLoader {
	/**
	 * Soft references may be cleared under memory pressure. An entry whose drawable is gone counts
	 * as a miss and is downloaded again.
	 */
	private final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Set<String> loading = new HashSet<String>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * 下载完成后刷新列表，列表再取时得到缓存的图片
	 */
	public Drawable loadDrawable(String imageUrl, final BaseAdapter adapter) {
		return loadDrawable(imageUrl, new ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				adapter.notifyDataSetChanged();
			}
		});
	}

	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		if (imageUrl == null) {
			return null;
		}
		SoftReference<Drawable> reference = imageCache.get(imageUrl);
		if (reference != null && reference.get() != null) {
			return reference.get();
		}
		// add returns false while the URL is still downloading, so repeated getView calls start no
		// second thread.
		if (!loading.add(imageUrl)) {
			return null;
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				handler.post(new Runnable() {
					public void run() {
						loading.remove(imageUrl);
						// A failed download caches nothing and calls nothing back. The URL has
						// already left the loading set, so the next call tries again.
						if (drawable != null) {
							imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
							imageCallback.imageLoaded(drawable, imageUrl);
						}
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return Drawable.createFromStream(in, url);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

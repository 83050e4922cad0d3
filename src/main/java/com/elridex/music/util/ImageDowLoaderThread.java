/*
 * Downloads one image on a worker thread, keeps it on disk under fileDir, and shows the decoded
 * bitmap as a view's background. run first tries the file already on disk. If that file is missing
 * or fails to decode, it streams the URL into a ".ing" temp file, renames it to the final path and
 * decodes it again. Every result, success or fallback icon, goes through mHandler, which sets the
 * background and hides the progress bar. The static downingURL list is shared by all instances:
 * run adds the URL before fetching and the handler removes it.
 */
package com.elridex.music.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.elridex.music.activity.ContextApplication;
import com.elridex.music.activity.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageDowLoaderThread extends Thread{
	View imageView = null;
	Bitmap bitmap = null;
	String imageUrl;
	String fileDir;
	String filePath;
	ProgressBar mProgressBar;
	int imageViewWidth;
	int imageViewHeight;
	/**
	 * Shared by every instance and changed from worker threads (add) and from the handler's thread
	 * (remove), so it is wrapped as a synchronized list.
	 */
	static List<String> downingURL = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Decoded lazily by getFailImage and then reused by every instance.
	 */
	public static Bitmap failLoadImageBitmap = null;

	public ImageDowLoaderThread(View imageView, String imageUrl, ProgressBar mProgressBar,
			String fileDir, int imageViewWidth, int imageViewHeight) {
		this.imageView = imageView;
		this.imageViewHeight = imageViewHeight;
		this.imageViewWidth = imageViewWidth;
		this.imageUrl = imageUrl;
		this.fileDir = fileDir;
		this.mProgressBar = mProgressBar;
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs this object, so the
	 * object must be constructed on the UI thread for handleMessage to touch views; the message's
	 * what value is ignored and the current bitmap field is applied.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// On a cache hit the URL was never added, so this remove finds nothing and changes
			// nothing.
			downingURL.remove(imageUrl);
			imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	public void run() {
		super.run();
		String fileName = StringUtil.getFileNameNoHouChuo(imageUrl);
		// Writing to a ".ing" name and renaming afterwards keeps a partly written file away from
		// filePath, which the exists check below would otherwise treat as a finished download.
		String tempFilePath = fileDir + fileName + ".ing";
		filePath = fileDir + fileName;
		// If the cached file decodes, getBitmap has already posted the message and run ends; a
		// file that exists but does not decode falls through and is downloaded again.
		if (new File(filePath).exists()) {
			if (getBitmap()) {
				return;
			}
		}
		new HttpUtils();
		downingURL.add(imageUrl);
		try {
			URL myFileUrl = new URL(imageUrl);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setRequestMethod("GET");
			// A connect or read stall longer than 5 seconds throws into the catch below, which
			// shows the fallback icon.
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			conn.connect();
			try {
				InputStream is = conn.getInputStream();
				saveToFile(tempFilePath, is);
			} finally {
				conn.disconnect();
			}
			File mTempFile = new File(tempFilePath);
			mTempFile.renameTo(new File(filePath));
			// getBitmap posts the message itself on success, so only the failure case posts here,
			// with the fallback icon.
			if (!getBitmap()) {
				bitmap = getFailImage();
				mHandler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			bitmap = getFailImage();
			mHandler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}

	/**
	 * A nonzero height selects scaling to the view size; a zero height selects the other overload
	 * regardless of width. If that overload throws, the exception is printed, bitmap keeps its
	 * previous value and the result is based on whether that value is null.
	 */
	private boolean getBitmap() {
		if (imageViewHeight != 0) {
			bitmap = BitmapUtils.scaleBitmap(filePath, imageViewWidth, imageViewHeight);
		} else {
			try {
				bitmap = BitmapUtils.scaleBitmap(filePath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			mHandler.sendEmptyMessage(0);
			return true;
		}
		return false;
	}

	private Bitmap getFailImage() {
		if (failLoadImageBitmap == null) {
			 failLoadImageBitmap = BitmapFactory.decodeResource(ContextApplication.context
					.getResources(), R.drawable.ic_launcher_black);
			 return failLoadImageBitmap;
		}
		return failLoadImageBitmap;
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1 and closes the buffered and raw streams
	 * even when writing throws. FileOutputStream truncates, so a leftover temp file is overwritten
	 * on the next attempt.
	 */
	public void saveToFile(String destFileName, InputStream in)
			throws IOException {
		byte[] buffer = new byte[1024];
		int len = 0;
		BufferedInputStream bin = new BufferedInputStream(in);
		try {
			FileOutputStream fos = new FileOutputStream(destFileName);
			try {
				while ((len = bin.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
			} finally {
				fos.close();
			}
		} finally {
			bin.close();
			in.close();
		}
	}
}

/*
 * Loads images into views and caches downloads under ContextApplication.DIR_IMAGE, named by the
 * MD5 of the URL. loadDrawable sets a background with 5-pixel rounded corners, and
 * loadSourceDrawable sets an RGB_565 bitmap on an ImageView. Each method reads a cached file
 * synchronously on the calling thread. Otherwise it downloads on a new thread and reports through
 * a Handler it creates itself, so it must be called on a thread with a Looper, normally the UI
 * thread. saveToFile deletes partial files, so the exists checks treat a file that is present as a
 * complete download.
 */
package com.elridex.music.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.elridex.music.activity.ContextApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * image的加载器 支持本地和网络
 * 
 * @目前有两个方法 loadSourceDrawable 和loadDrawable
 * 
 */

public class ImageLoaderLocal {
	/**
	 * Base path that the MD5 file names are appended to.
	 */
	private String fileDir = ContextApplication.DIR_IMAGE;

	/**
	 * Runs on the worker thread: it saves the download to filepath, then decodes from that file.
	 * Any exception, including a failed decode, yields null.
	 */
	private Drawable loadImageFromUrl(String url, String filepath) {
		Drawable d = null;
		try {
			URL m = new URL(url);
			URLConnection con = m.openConnection();
			InputStream i = con.getInputStream();
			saveToFile(filepath, i);
			// createFromPath returns null for an undecodable file, and toRoundCorner passes null
			// through as null.
			d = toRoundCorner(Drawable.createFromPath(filepath), 5);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return d;
	}

	/**
	 * The done flag tells the finally block whether the copy finished. On failure it closes the
	 * output quietly and deletes the partial file so later exists checks will not use it. In every
	 * case it closes bin and then, even if that throws, in.
	 */
	@SuppressWarnings("deprecation")
	/**
	 * 将Image保存到File中
	 */
	private void saveToFile(String destFileName, InputStream in)
			throws IOException {
		byte[] buffer = new byte[1024];
		int len = 0;
		BufferedInputStream bin = new BufferedInputStream(in);
		FileOutputStream fos = null;
		boolean done = false;
		try {
			fos = new FileOutputStream(destFileName);
			while ((len = bin.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			done = true;
		} finally {
			if (!done) {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				new File(destFileName).delete();
			}
			try {
				bin.close();
			} finally {
				in.close();
			}
		}
	}

	/**
	 * Paints an opaque rounded rectangle on a transparent ARGB_8888 canvas, then draws the bitmap
	 * with SRC_IN so only pixels inside the rectangle survive and the corners become transparent.
	 * A null drawable gives null, and a drawable that is not a BitmapDrawable makes the cast throw
	 * ClassCastException.
	 */
	public static Drawable toRoundCorner(Drawable drawable, int pixels) {
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Drawable d = null;
		if (bd != null) {
			Bitmap bitmap = bd.getBitmap();
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
					.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			// With SRC_IN only this color's alpha matters, because the source is kept wherever the
			// destination is opaque; the RGB part never shows.
			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap
					.getHeight());
			final RectF rectF = new RectF(rect);
			final float roundPx = pixels;

			paint.setAntiAlias(true);
			// Clears the new bitmap to fully transparent so the area outside the rounded rectangle
			// stays empty.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
			d = new BitmapDrawable(output);
		}
		return d;
	}

	public void loadDrawable(final String imageUrl, final View view) {
		final String getFileName = fileDir + Md5Util.getMD5Str(imageUrl);
		final Handler handler = new Handler() {
			@SuppressWarnings("deprecation")
			public void handleMessage(Message msg) {
				// A null object means the download or decode failed, and the view keeps its
				// current background.
				if (msg.obj != null) {
					view.setBackgroundDrawable((Drawable) msg.obj);
				}
			}
		};
		// A cache hit decodes and rounds the image on the caller's thread with no handler round
		// trip.
		if (new File(getFileName).exists()) {
			view.setBackgroundDrawable(toRoundCorner(Drawable.createFromPath(
					getFileName), 5));
		} else {
			new Thread() {
				@Override
				public void run() {
					Drawable d = loadImageFromUrl(imageUrl, getFileName);
					Message msg = null;
					// Both branches build the same message, carrying null when loading failed.
					if (d != null) {
						msg = handler.obtainMessage(0, d);
					} else {
						msg = handler.obtainMessage(0, null);
					}
					handler.sendMessage(msg);
				};
			}.start();
		}
	}

	public void loadSourceDrawable(final String imageUrl, final ImageView view) {
		final String getFileName = fileDir + Md5Util.getMD5Str(imageUrl);
		final File file = new File(getFileName);
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4, so a 100x100 image takes about 20 KB
		// rather than 40 KB, but it has no alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inInputShareable = true;
		opt.inPurgeable = true;
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// The message is sent whether or not the download worked, so this exists check
				// decides if there is anything to show.
				if (msg.what == 0 && file.exists()) {
					InputStream is = null;
					try {
						is = new FileInputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					view.setImageBitmap(BitmapFactory.decodeStream(is, null,
							opt));
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};

		if (file.exists()) {
			InputStream is = null;
			try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			view.setImageBitmap(BitmapFactory.decodeStream(is, null, opt));
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			new Thread() {
				@Override
				public void run() {
					java.net.URLConnection m;
					try {
						m = new URL(imageUrl).openConnection();
						InputStream i = m.getInputStream();
						saveToFile(getFileName, i);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Sent after success or failure alike; the handler's exists check tells the
					// two apart.
					handler.sendEmptyMessage(0);
				};
			}.start();
		}
	}
}

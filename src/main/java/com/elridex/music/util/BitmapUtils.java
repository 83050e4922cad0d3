/*
 * Decodes an image file into a Bitmap, either sized to a target view or at the image's own size.
 * The sized path reads the image size first, decodes at a reduced sample, then scales to the exact
 * target.
 */
package com.elridex.music.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 从文件解码图片；文件不存在或不能解码时返回null
 */
public class BitmapUtils {

	/**
	 * 按控件大小解码：先按比例取样，再缩放到 width x height
	 */
	public static Bitmap scaleBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight without allocating pixels, so a
		// missing or non-image file is caught here as a non-positive size.
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// Clamping to 1 keeps the divisions below and the final scale away from zero.
		width = Math.max(width, 1);
		height = Math.max(height, 1);
		// Taking the smaller ratio keeps the decoded image at least as large as the target on both
		// sides. Example: 2000x1500 for 400x400 gives min(5, 3) = 3, and 2000/3 and 1500/3 both
		// stay above 400.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 按图片本身的大小解码
	 */
	public static Bitmap scaleBitmap(String path) throws IOException {
		// Unlike the sized overload, a missing file throws FileNotFoundException here instead of
		// returning null.
		FileInputStream in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}

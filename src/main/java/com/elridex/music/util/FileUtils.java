/*
 * Static helpers copy, delete and save files, convert between Bitmap and JPEG bytes, and format
 * millisecond durations as m:ss. Instance methods resolve names against the external storage root
 * captured in the constructor. write2SDFromInput combines them: it creates the directory, reads
 * the whole stream into memory with readStream, and writes it to a file under that root. saveFile
 * is synchronized on the class, so concurrent calls to it write one at a time.
 */
package com.elridex.music.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具类
 */
public class FileUtils {

	/**
	 * External storage root, taken once at construction. Names are appended to it without a
	 * separator, so they need a leading one to land inside the root.
	 */
	private String SDPATH;

	public FileUtils() {
		// 得到当前外部存储设备的目录 SDCARD
		SDPATH = Environment.getExternalStorageDirectory().toString();
	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldPath
	 *            原文件
	 * @param newPath
	 *            复制后的文件
	 */
	public static void copyFile(File oldPath, File newPath) throws Exception {
		// The nested try blocks close the output before the input, and still close the input if
		// opening the output throws. Each read fills up to a 2 MB buffer.
		FileInputStream fis = new FileInputStream(oldPath);
		try {
			FileOutputStream fos = new FileOutputStream(newPath);
			try {
				byte[] buffer = new byte[1024 * 1024 * 2];
				int byteread = 0; // 读取的字节数
				while ((byteread = fis.read(buffer)) != -1) {
					fos.write(buffer, 0, byteread);
				}
				fos.flush();
			} finally {
				fos.close();
			}
		} finally {
			fis.close();
		}
	}

	/**
	 * 删除文件或目录
	 */
	public static void deleteFile(File file) {
		// Directories are emptied recursively before the final delete removes them. For a plain
		// file, that final delete finds nothing left to remove.
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				File[] files = file.listFiles(); // 声明目录下所有的文件
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
			}
			file.delete(); // 删除文件夹
		}
	}

	/**
	 * Bitmap转byte[]
	 * 
	 * @param bitmap
	 */
	public static byte[] getBitmapByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes as JPEG at quality 80, so the bytes are lossy and any transparency is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		// Returns null when bytes is null; opts may be null to decode with defaults.
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * Takes milliseconds: 125000 gives 2 min 5 s, shown as "2:05". Minutes are not padded or
	 * capped, so 3725000 gives "62:05". Zero or negative input gives "0:00".
	 */
	public static String getTimeFromInt(int time) {
		String mTime = "";
		if (time <= 0) {
			mTime = "0:00";
		} else {
			String mMin = time / 1000 / 60 + "";
			int mSec = time / 1000 % 60;
			String d;
			String ss;
			if (mSec < 10) {
				d = "0";
				ss = d + mSec;
			} else {
				ss = mSec + "";
			}
			mTime = mMin + ":" + ss;
		}
		return mTime;
	}

	/**
	 * 判断是否存在SD卡
	 */
	public static boolean isExistSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 从输入流读取数据
	 * 
	 * @param inStream
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Reads to end of stream into memory and also closes the input stream.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * 保存背景图片
	 * 
	 * @param bitmap
	 */
	public static void saveBackgroundPic(Bitmap bitmap, String path) {
		// Scales each axis independently to exactly 480×800, ignoring aspect ratio. A 960×1600
		// bitmap gets factors 0.5 and 0.5; a 1080×1080 one gets about 0.44 and 0.74.
		int btmpWidth = bitmap.getWidth();
		int btmpHeight = bitmap.getHeight();
		// 计算缩放比例
		float scaleWidth = 480f / btmpWidth ;
		float scaleHeight = 800f / btmpHeight;		
		 
		Matrix matrix = new Matrix();
		// 缩放图片的尺寸
		matrix.postScale(scaleWidth, scaleHeight);
		
		Bitmap bitmapTemp = Bitmap.createBitmap(bitmap, 0, 0, btmpWidth, btmpHeight, matrix,
				false);
	
		
		byte[] byteArray = getBitmapByte(bitmapTemp);
		
		
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		BufferedOutputStream bos = null;
		try {
			// Opening the stream truncates any earlier content at path.
			FileOutputStream fos = new FileOutputStream(path);
			bos = new BufferedOutputStream(fos);
			bos.write(byteArray);
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 把输入流的内容保存到文件中
	 * 
	 * @param path
	 *            文件路径
	 * @param inputStream
	 *            输入流
	 * @throws Exception
	 */
	public synchronized static void saveFile(String path, String filename,
			InputStream inputStream) throws Exception {
		// path and filename are joined with no separator added. The output is overwritten, not
		// appended. inputStream is left open for the caller to close.
		File file = new File(path + filename);
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream outStream = new FileOutputStream(file, false);
		try {
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = inputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			outStream.close();
		}
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 */
	public File creatSDDir(String dirName) {
		// mkdir creates only the last level, so the directory is not created when a parent is
		// missing.
		File dir = new File(SDPATH + dirName);
		if (!dir.exists()) {
			dir.mkdir();
		}
		return dir;
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public File creatSDFile(String fileName) throws IOException {
		// Unlike the other instance methods, fileName is used as given, not prefixed with SDPATH.
		// createNewFile leaves an existing file untouched.
		File file = new File(fileName);
		file.createNewFile();
		return file;
	}

	public String getSDPATH() {
		return SDPATH;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param fileName
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 将一个InputStream流中的数据写入到SD卡上
	 * 
	 * @param path
	 * @param fileName
	 * @param inputStream
	 */
	public File write2SDFromInput(String path, String fileName,
			InputStream inputStream) {
		File file = null;
		FileOutputStream output = null;
		byte[] buffer;
		try {
			creatSDDir(path);
			file = creatSDFile(SDPATH + path + fileName);

			// The whole input is buffered in memory before writing. On any failure, the partly
			// created file is deleted and null is returned.
			buffer = readStream(inputStream);
			file = creatSDFile(SDPATH + path + fileName);
			output = new FileOutputStream(file);

			output.write(buffer);
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null) {
				file.delete();
				file = null;
			}
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}

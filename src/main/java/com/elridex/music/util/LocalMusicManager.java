/*
 * Serves gzip-compressed text lists either from raw resources bundled with the app or from files
 * on external storage under /kmusic/list/, and copies bundled raw resources out to external
 * storage. getLocalFile(type, httpurl) prefers the bundled resource when the URL's MD5 matches the
 * one stored for the type. Next it uses a previously downloaded file. Failing both, it starts a
 * background Download and returns the bundled data for the type, if any, in the meantime. Download
 * writes to a ".tmp" file and renames it, so readers never see a half-written list.
 */
package com.elridex.music.util;

import android.content.Context;
import android.os.Environment;

import com.elridex.music.activity.ContextApplication;
import com.elridex.music.activity.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class LocalMusicManager {
	/**
	 * Maps a type code to the suffix of a bundled raw resource name; readRawFile is given "raw"
	 * plus this suffix, and getLocalFile compares the suffix with the MD5 of the URL.
	 */
	public static HashMap<String, String> mTypeMap = new HashMap<String, String>();
	/**
	 * Maps a raw resource id to the path under the external "/kmusic" directory that copyFile
	 * writes it to.
	 */
	public static HashMap<Integer, String> mLocalCache = new HashMap<Integer, String>();
	/**
	 * Read once when the class loads, so rootPath is fixed for the life of the process.
	 */
	private static File sdDir = Environment.getExternalStorageDirectory();// 获取SD卡根目录
	private static String rootPath = sdDir.toString() + "/kmusic/list/";

	static {
		mTypeMap.put("1", "d26039ba10f27bd46a8b34d803dbf7d7");
		mTypeMap.put("2", "f942777d72293b2895d404e5cbf95a52");
		mTypeMap.put("5", "4b53d566c3c66ee46865755e0330342f");
		

		mLocalCache.put(R.raw.raw0166b31b9063f8027e4661adb9251a91,
				"/type/0166b31b9063f8027e4661adb9251a91.img");
		mLocalCache.put(R.raw.raw06559a749531e9b28fd9f0ec9527c856,
				"/type/06559a749531e9b28fd9f0ec9527c856.img");
		mLocalCache.put(R.raw.raw090d1262bd396c1d3c6887ea9858a860,
				"/type/090d1262bd396c1d3c6887ea9858a860.img");
		mLocalCache.put(R.raw.raw431b33d60ac1bf2ebc7230d49a144453,
				"/type/431b33d60ac1bf2ebc7230d49a144453.img");
		mLocalCache.put(R.raw.raw4c35de0c17a419eececbcd0be98a4eca,
				"/type/4c35de0c17a419eececbcd0be98a4eca.img");
		mLocalCache.put(R.raw.musicchoicehome, "/cache/musicChoiceHome");
		mLocalCache.put(R.raw.searchbytype_3, "/cache/searchByType_3");
		mLocalCache.put(R.raw.searchbytype_4, "/cache/searchByType_4");
	}

	/**
	 * Copies only entries whose target file is missing, so existing copies are never overwritten.
	 * It creates no directories: a missing parent makes FileOutputStream throw, the exception is
	 * printed, and the loop moves on to the next entry.
	 */
	public static void copyFile(Context context){
		final String rootPath = sdDir.toString() + "/kmusic";
		for (Map.Entry<Integer, String> entry : LocalMusicManager.mLocalCache.entrySet()) {
			String filepath = rootPath + entry.getValue();
			File file = new File(filepath);
			if (!file.exists()) {
				InputStream in = context.getResources().openRawResource(((Integer) entry.getKey()));
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(filepath);
					byte[] buffer = new byte[1024*10];
					int offset;

					while ((offset = in.read(buffer)) > 0) out.write(buffer, 0, offset);
					
					out.close();
					in.close();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null) out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * Looks up the static int field named key on the nested class R$type in the app's package; for
	 * a static field the argument to getInt is ignored. Any failure returns 0, and
	 * openRawResource(0) throws Resources.NotFoundException, a runtime exception that
	 * readRawFile's IOException handler does not catch.
	 */
	public static int getIdByReflection(Context context,String type, String key){
		int id = 0;
		try {
			id = Class.forName(context.getPackageName()+".R$"+type).getField(key).getInt(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return id;
	}
	

	/**
	 * Returns null for a null type or a type with no entry; otherwise it returns the bundled data.
	 */
	public static String getLocalFile(String type) {
		if (type != null) {
			String md5Str = mTypeMap.get(type);

			if (md5Str != null) {// 为空 则认为数据还没有经过同步
				return readRawFile("raw" + md5Str);
			}
		}
		return null;
	}

	/**
	 * Example: for type "1" and a URL whose MD5 equals mTypeMap.get("1"), the bundled resource is
	 * returned without any file or network access. Any other URL is looked up as rootPath plus its
	 * MD5. On a miss a download starts, and the bundled data for the type is returned if one
	 * exists, else null; a later call finds the downloaded file. A null type returns null before
	 * any download.
	 */
	public static String getLocalFile(String type, String httpurl) {
		String md5Str = Md5Util.getMD5Str(httpurl);
		if (type != null) {
			String md5Str1 = mTypeMap.get(type);
			if (md5Str1 != null && md5Str1.equals(md5Str)) {// 为空 则认为数据还没有经过同步
				return readRawFile("raw" + md5Str1);
			}
			File file = new File(rootPath + md5Str);
			if (file.exists()) {
				return readLocalFile(file.getPath());
			} else {
				Download download = new Download(httpurl);
				new Thread(download).start();
				if(md5Str1 != null){
					return readRawFile("raw" + md5Str1);
				}
			}
		}
		return null;
	}

	/**
	 * Decompresses the gzip file and joins its lines with no separator, so line breaks are lost.
	 * An IOException returns whatever text was read so far, possibly empty, never null.
	 */
	private static String readLocalFile(String fileName) {
		StringBuilder builder = new StringBuilder();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
			GZIPInputStream gZIPFileInStream = new GZIPInputStream(fis);
			InputStreamReader reader = new InputStreamReader(gZIPFileInStream);
			BufferedReader br = new BufferedReader(reader);
			String temp = null;
			while ((temp = br.readLine()) != null) {
				builder.append(temp);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Like readLocalFile but reads a raw resource found by name; a runtime error from the resource
	 * lookup propagates to the caller.
	 */
	private static String readRawFile(String fileName) {
		StringBuilder builder = new StringBuilder();
		try {
			int id = getIdByReflection(ContextApplication.context, "raw", fileName);
			InputStream fis = ContextApplication.context.getResources().openRawResource(
					id);
			GZIPInputStream gZIPFileInStream = new GZIPInputStream(fis);
			InputStreamReader reader = new InputStreamReader(gZIPFileInStream);
			BufferedReader br = new BufferedReader(reader);
			String temp = null;
			while ((temp = br.readLine()) != null) {
				builder.append(temp);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

	static class Download implements Runnable {

		private String url = null;

		public Download(String url) {
			this.url = url;
		}

		/**
		 * Makes at most four attempts: one, then up to three more, stopping at the first true. For
		 * example, false, false, true makes three. An IOException from any attempt ends the
		 * retries and reaches run.
		 */
		void download(String url) throws Exception {
			String rootPath = Environment.getExternalStorageDirectory()
					.toString() + "/kmusic/list/";

			String md5Str = Md5Util.getMD5Str(url);
			if (!download(url, rootPath + md5Str)) {
				for (int j = 0; j < 3; j++) {
					if (download(url, rootPath + md5Str)) {
						break;
					}
				}
			}
		}

		/**
		 * Only an HTTP 200 response is saved. It creates the parent directories, writes to
		 * filePath plus ".tmp", and returns the result of the rename, so filePath appears only
		 * once it is complete. Only a 10-second connect timeout is set.
		 */
		public boolean download(String httpUrl, String filePath)
				throws IOException {

			URL url = new URL(httpUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream in = null;
			OutputStream out = null;
			try {
				conn.setConnectTimeout(10 * 1000);
				conn.setRequestMethod("GET");
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					File file = new File(filePath);
					new File(file.getParent()).mkdirs();
					File tmp = new File(filePath + ".tmp");
					tmp.createNewFile();
					in = new BufferedInputStream(conn.getInputStream());
					out = new BufferedOutputStream(
							new FileOutputStream(tmp));
					byte[] buffer = new byte[1024 * 10];
					int offset;

					while ((offset = in.read(buffer)) != -1) {
						out.write(buffer, 0, offset);
					}
					out.flush();
					out.close();
					in.close();
					return tmp.renameTo(file);
				} else {
					return false;
				}
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				conn.disconnect();
			}
		}

		@Override
		public void run() {
			try {
				download(this.url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}

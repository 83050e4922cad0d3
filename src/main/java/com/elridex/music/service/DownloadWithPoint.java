/*
 * Downloads a song's two files, first the music file and then the okmusic file, resuming a
 * leftover .tmp file with an HTTP Range request, and reports each state to a handler on the main
 * looper. The constructor starts a thread running run(), which posts progress every 500 ms until
 * song.iscancle turns true; the caller then uses isExist() and, when that returns false,
 * download(). download() picks the file by type, and each download_* method writes to the path
 * plus .tmp, renames it on success, switches type to type_okmusic and calls download() again, so
 * both files pass through one call chain.
 */
package com.elridex.music.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elridex.music.activity.KSongActivity;
import com.elridex.music.model.Song;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class DownloadWithPoint implements Runnable {

	/**
	 * Which of the song's two files download() works on; type_music comes first, then the chain
	 * advances to type_okmusic.
	 */
	public static final int type_music = 1;
	public static final int type_okmusic = 2;

	/**
	 * Suffix for partly downloaded data; whether such a file exists decides between resuming and
	 * starting fresh.
	 */
	private final String tempTag = ".tmp";
	private static final String TAG = "DownloadWithPoint";

	// 下载状态
	public static final int download_state_err = -1; // 失败
	public static final int download_state_stop = 0; // 停止中
	public static final int download_state_wait = 1; // 等待中
	public static final int download_state_ing = 2; // 下载中
	public static final int download_state_finish = 3; // 完成
	public static final int download_state_exist = 4; // 已存在
	public static final int download_state_unzip = 5; // 解压

	// 文件总长度
	private long fileSize = -1;

	// 文件当前下载点
	private long currentPoint = 0l;
	// 文件当前1下载点
	private long currentPoint1 = 0l;

	private Thread thread;

	/**
	 * Connection timeout of 60 s and socket read timeout of 5 minutes, shared by every HttpClient
	 * made here.
	 */
	private static final int timeoutConnection = 60 * 1000;
	private static final int timeoutSocket = 5 * 60 * 1000;
	/**
	 * 链接超时 SoTimeout 传输超时
	 */
	private static BasicHttpParams httpParameters = null;
	static {
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	}

	private URL url = null;

	private volatile Song song;
	private Handler handler;

	/**
	 * download 状态 1:musicfile 2:okmusicfile
	 */
	public int type = 1;

	public static void log(String msg) {
	}

	/**
	 * fileSize is the sum of both file sizes, so progress runs over the two files as one total,
	 * e.g. 3,000,000 + 1,000,000 gives 4,000,000. The handler is bound to the main looper, so
	 * messages sent from worker threads are handled there. The progress thread starts here, before
	 * isExist() or download() is called.
	 */
	public DownloadWithPoint(Song song) {
		this.song = song;
		this.fileSize = song.songFileSize + song.oksongFileSize;
		log(fileSize + "  >>> " + song.songFileSize + " -- "
				+ song.oksongFileSize);

		handler = new KSongActivity.DownloadServiceHandler(Looper.getMainLooper());

		thread = new Thread(this);
		thread.start();
	}

	/**
	 * 发送下载消息
	 * 
	 * @param handler
	 */
	private void sendDownloadMsg(Handler handler) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			// Progress counts the finished first file through currentPoint1: with sizes 3,000,000
			// and 1,000,000, being 500,000 bytes into the okmusic file gives (500,000 + 3,000,000)
			// / 4,000,000 = 0.875, rounded to 87.5 and floored to 87.
			double ratio = (currentPoint + currentPoint1) / (fileSize * 1.0);
			double tempd = roundDouble(ratio * 100, 2);
			int percentage = (int) Math.floor(tempd);

			song.progress = percentage;

			msg.arg1 = download_state_ing;
			song.downloadState = download_state_ing;
			msg.obj = song;
			handler.sendMessage(msg);
			log(song.songName + " 进度 --->>  " + song.progress);
		}
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param path
	 */
	private boolean fileExist(String path) {
		File file = new File(path);
		return file.exists();
	}

	private boolean fileReName(String originFileName, String objFileName) {
		try {

			new File(originFileName).renameTo(new File(objFileName));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 不支持断点
	 * 
	 * @param url
	 * @param filePath
	 */
	private void download_newFile(String url, String filePath) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		HttpClient httpclient = null;
		try {
			// Fetches the whole body into path plus .tmp with no Range header; currentPoint grows
			// by each chunk from the value it held.
			HttpGet httpRequest = new HttpGet(url);
			httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			int statecode = response.getStatusLine().getStatusCode();

			if (statecode == HttpStatus.SC_OK) {
				InputStream is = entity.getContent();
				bis = new BufferedInputStream(is);
				bos = new BufferedOutputStream(new FileOutputStream(filePath
						+ tempTag));
				byte[] b = new byte[1024 * 20];

				int i = 0;
				while ((i = bis.read(b)) != -1) {
					bos.write(b, 0, i);
					currentPoint += i;
					// Cancellation is checked after each 20 KB chunk is written; returning leaves
					// the .tmp file in place, so a later download() finds it and resumes through
					// download_oldFile(), while the finally block still closes the streams.
					if (song.iscancle) {
						Message msg = handler.obtainMessage();
						msg.arg1 = download_state_stop;
						song.downloadState = download_state_stop;
						msg.obj = song;
						handler.sendMessage(msg);
						log(song.songName + " 取消下载");
						return;
					}
				}

				bos.flush();
				fileReName(filePath + tempTag, filePath);

				// 判断完成
				if (type == type_music) {
					type = type_okmusic;
					download();
				} else if (type == type_okmusic) {
					song.progress = 100;

					Message msg = handler.obtainMessage();
					msg.arg1 = download_state_finish;
					song.downloadState = download_state_finish;
					msg.obj = song;
					handler.sendMessage(msg);
					log(song.songName + " 下载结束");
				}

			} else {
				Message msg = handler.obtainMessage();
				msg.arg1 = download_state_err;
				song.downloadState = download_state_err;
				msg.obj = song;
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
			log(song.songName + " 文件下载异常中断!--->> " + e.getMessage());
			Message msg = handler.obtainMessage();
			msg.arg1 = download_state_err;
			song.downloadState = download_state_err;
			msg.obj = song;
			handler.sendMessage(msg);
		} finally {
			// Setting iscancle ends the loop in run(), so progress messages stop once an attempt
			// ends, whether it finished, failed or was cancelled.
			song.iscancle = true;
			try {
				if (bos != null) {
					bos.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = handler.obtainMessage();
				msg.arg1 = download_state_err;
				song.downloadState = download_state_err;
				msg.obj = song;
				handler.sendMessage(msg);
			}
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
	}

	private void download_oldFile(String url, String filePath) {
		BufferedInputStream bis = null;
		RandomAccessFile fos = null;
		HttpClient httpclient = null;
		try {
			fos = new RandomAccessFile(filePath + tempTag, "rw");
			// Resumes from the bytes already on disk: a 1,000,000-byte .tmp file sends Range:
			// bytes=1000000- and writes after that offset.
			currentPoint = fos.length();
			fos.seek(currentPoint);

			HttpGet httpRequest = new HttpGet(url);

			httpRequest.addHeader("Range", "bytes=" + currentPoint + "-");
			httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			int statecode = response.getStatusLine().getStatusCode();
			log("DownloadWithPoint statecode--->> " + statecode);

			/** 判断是否能断点下载 */
			if (statecode == HttpStatus.SC_OK
					|| statecode == HttpStatus.SC_PARTIAL_CONTENT) {
				if (statecode == HttpStatus.SC_OK) {
					// The server sent the whole body, so the file is written again from the start.
					fos.setLength(0);
					currentPoint = 0;
				}
				InputStream is = entity.getContent();

				bis = new BufferedInputStream(is);
				byte[] b = new byte[1024 * 20];
				int i = 0;

				while ((i = bis.read(b)) != -1) {
					fos.write(b, 0, i);
					currentPoint += i;
					if (song.iscancle) {
						Message msg = handler.obtainMessage();
						msg.arg1 = download_state_stop;
						song.downloadState = download_state_stop;
						msg.obj = song;
						handler.sendMessage(msg);
						log(song.songName + " 取消下载");
						return;
					}
				}

				fileReName(filePath + tempTag, filePath);

				// 判断完成
				if (type == type_music) {
					type = type_okmusic;
					download();
				} else if (type == type_okmusic) {
					song.progress = 100;
					Message msg = handler.obtainMessage();
					msg.arg1 = download_state_finish;
					song.downloadState = download_state_finish;
					msg.obj = song;
					handler.sendMessage(msg);
					log(song.songName + " 下载结束");
				}
			} else if (statecode != HttpStatus.SC_PARTIAL_CONTENT) {
				Message msg = handler.obtainMessage();
				msg.arg1 = download_state_err;
				song.downloadState = download_state_err;
				msg.obj = song;
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
			log(song.songName + " 文件下载异常中断!--->> " + e.getMessage());
			Message msg = handler.obtainMessage();
			msg.arg1 = download_state_err;
			song.downloadState = download_state_err;
			msg.obj = song;
			handler.sendMessage(msg);
		} finally {
			song.iscancle = true;
			try {
				fos.close();
				bis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}

	}

	/**
	 * 开始下载
	 */
	public void download() {

		try {
			log("song url: " + song.okMusicUrl);

			// For the music file: resume a .tmp file, else treat an existing finished file as done
			// by counting its full size and recursing as type_okmusic, else start a fresh
			// download.
			if (type == type_music) {

				String musicPath = song.musicFilePath;

				// exist tmp file ? download_oldFile()
				// exist music file(old) ? type = okmusicfile
				// ： download_newFile()

				if (fileExist(musicPath + tempTag)) {
					download_oldFile(song.musicUrl, song.musicFilePath);
				} else {
					if (fileExist(musicPath)) {
						type = type_okmusic;
						currentPoint1 = song.songFileSize;
						currentPoint = 0;
						download();
					} else {
						download_newFile(song.musicUrl, song.musicFilePath);
					}
				}
			} else if (type == type_okmusic) {
				// Resets the counters for the second file: the whole music file counts as done and
				// currentPoint restarts for the okmusic bytes.
				currentPoint1 = song.songFileSize;
				currentPoint = 0;
				String okmusicPath = song.okMusicFilePath;
				if (fileExist(okmusicPath + tempTag)) {
					download_oldFile(song.okMusicUrl, song.okMusicFilePath);
				} else {
					// The okmusic file is already complete, so no download_* method runs; the
					// finish message is sent here and iscancle is set to stop the progress thread.
					if (fileExist(okmusicPath)) {
						song.progress = 100;
						Message msg = handler.obtainMessage();
						msg.arg1 = download_state_finish;
						song.downloadState = download_state_finish;
						msg.obj = song;
						handler.sendMessage(msg);
						song.iscancle = true;
						log(song.songName + " 下载结束");
					} else {
						download_newFile(song.okMusicUrl, song.okMusicFilePath);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 判断文件是否存在，存在直接发送下载完毕消息
	 * 
	 * @return
	 */
	public boolean isExist() {
		boolean flag = true;
		File okfile = new File(song.okMusicFilePath);
		File musicfile = new File(song.musicFilePath);

		// True only when both final files exist; a .tmp file alone doesn't count. Setting iscancle
		// stops the progress thread that the constructor started.
		if (okfile.exists() && musicfile.exists()) {
			Message msg = handler.obtainMessage();
			msg.arg1 = download_state_exist;
			song.downloadState = download_state_exist;
			song.progress = 100;
			msg.obj = song;
			song.iscancle = true;
			handler.sendMessage(msg);
			log(song.songName + " 已下载");
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * 对double数据进行取整, 4舍5入
	 * 
	 * @param number
	 *            double
	 * @param scale
	 *            int
	 * @return double
	 */
	public Double roundDouble(double number, int scale) {
		Double rounddouble = null;
		double tn = scale;
		try {
			// Scales, adds 0.5, floors and scales back: 87.456 at scale 2 gives 8745.6 + 0.5 =
			// 8746.1, floored to 8746, then 87.46. Negative halves round up, e.g. -2.5 at scale 0
			// gives -2.
			tn = Math.pow(10, tn);
			number = number * tn;
			number = Math.floor(number + 0.5);
			rounddouble = number / tn;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rounddouble;

	}

	@Override
	public void run() {

		// Resets progress and loops until iscancle is true, posting a download_state_ing message
		// on each pass, so progress updates can arrive between the other state messages.
		song.progress = 0;
		while (!song.iscancle) {
			sendDownloadMsg(handler);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

}

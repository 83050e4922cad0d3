/*
 * A background task that uploads each file in DIR_LOG through RequestManager.sendLog. It deletes a
 * file only when the response code is "0". When the app's process is in the foreground, it first
 * makes sure a "configname" entry exists in the "logconfig" preferences, and it skips the file
 * named "notdelfile". Otherwise it uploads every file, including that one. A failure on one file
 * is printed and the loop moves on.
 */
package com.elridex.music.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.elridex.music.activity.ContextApplication;
import com.elridex.music.model.Resp;
import com.elridex.music.task.SingleTask;

import java.io.File;
import java.util.List;

/**
 * 上传日志文件
 */

public class UploadLogTask extends SingleTask<Void, Void, Void> {

	private Context mcontext;

	public UploadLogTask(Context context) {

		this.mcontext = context;
	}

	/**
	 * 是否在前台运行
	 */
	public boolean checkAppIsVisible() {


		// True only when a process named exactly "com.elridex.music.activity" reports
		// foreground importance.
		ActivityManager am = ((ActivityManager) mcontext
				.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> list = am
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo ra : list) {
			if ("com.elridex.music.activity".equals(ra.processName)) {
				if (ra.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected Void doInBackground(Void... params) {

		if (checkAppIsVisible()) {

			SharedPreferences sp = mcontext.getSharedPreferences("logconfig",
					Context.MODE_PRIVATE);
			// The "" default means a missing key takes the same path as an empty value.
			String configname = sp.getString("configname", "");
			
			Editor editor = sp.edit();
			
			if (configname == null || "".equals(configname)) {

				// The name is the current time in milliseconds plus ".gz". It is stored on first
				// use, so later runs keep the same name.
				configname = System.currentTimeMillis() + ".gz";
				editor.putString("configname", configname);
				editor.commit();

			}
			// Full paths are built by plain string concatenation, which relies on DIR_LOG ending
			// with a path separator.
			File file = new File(ContextApplication.DIR_LOG);
			// listFiles returns null if the directory does not exist or cannot be read. The null
			// check then skips the upload entirely.
			File[] files = file.listFiles();

			if (files != null && files.length > 0) {
				for (File f : files) {

					if ("notdelfile".equals(f.getName())) {
						continue;
					}
					Resp sendLog;
					try {
						sendLog = RequestManager.sendLog(ContextApplication.DIR_LOG + f.getName(), null);
					
					// A file whose upload gets any other code, or throws, is kept for a later run.
					// Catching per file keeps one failure from stopping the rest.
					if (sendLog != null && "0".equals(sendLog.getCode())) {

						f.delete();

					}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}

		} else {

			// This branch has no "notdelfile" check, so that file is uploaded and deleted like any
			// other.
			File file = new File(ContextApplication.DIR_LOG);
			File[] files = file.listFiles();

			if (files != null && files.length > 0) {
				for (File f : files) {
					try {
					Resp sendLog;
					sendLog = RequestManager.sendLog(ContextApplication.DIR_LOG + f.getName(), null);
			
					if (sendLog != null && "0".equals(sendLog.getCode())) {
						
						f.delete();
					}
					}  catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
		return null;
	}

}

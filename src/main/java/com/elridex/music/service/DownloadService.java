/*
 * Queues songs for download and runs them one at a time in the background. onStart adds songs to a
 * static queue or cancels them, and onCreate starts one static worker thread that runs
 * monitorTask(). Every 500 ms, while fewer than MAX_TASK_COUNT (1) tasks run, monitorTask() starts
 * a thread that downloads the head song with DownloadWithPoint. The song stays in the queue until
 * its download ends, so duplicates are refused and a cancel can still reach the running task
 * through the shared iscancle flag.
 */
package com.elridex.music.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elridex.music.model.Song;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadService extends Service {
	private static final String TAG = "DownloadService";

	/**
	 * 加入到下载队列中
	 */
	public static final String ACTION_ADD = "DownloadService.action.add";

	/**
	 * 取消下载队列中的下载任务
	 */
	public static final String ACTION_CANCLE = "DownloadService.action.cancle";
	
	/**
	 * Upper bound for currTaskCount; with 1, monitorTask starts a new download only after the
	 * previous one has counted down.
	 */
	private final int MAX_TASK_COUNT = 1;
	/**
	 * 当前正在下载的任务数量
	 */
	public volatile int currTaskCount = 0;

	/**
	 * 声明java 同步锁
	 */
	private Object objA = new Object();
	private Object objS = new Object();

	/**
	 * 下载任务队列
	 */
	static volatile public ConcurrentLinkedQueue<Song> taskQueue = new ConcurrentLinkedQueue<Song>();

	/**
	 * 监听任务线程的状态
	 */
	static volatile public boolean monitoring = false;

	/**
	 * 后台工作线程
	 */
	private static Thread workerThread = null;

	/**
	 * 检查下载队列
	 */
	public void checkQueueCount() {
		if (taskQueue.isEmpty()) {
		}
	}

	/**
	 * Increments only while below MAX_TASK_COUNT and returns whether it did.
	 */
	public boolean currTaskCountAdd() {
		boolean flag = false;
		synchronized (objA) {
			if (currTaskCount < MAX_TASK_COUNT) {
				currTaskCount++;
				flag = true;
			}
		}
		return flag;
	}

	public boolean currTaskCountSub() {
		boolean flag = false;
		synchronized (objS) {
			if (currTaskCount > 0) {
				currTaskCount--;
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 监控任务队列，每500毫秒做一次监控
	 */
	public void monitorTask() {
		while (monitoring) {
			if (currTaskCount > 0) {
			}
			if (!taskQueue.isEmpty() && currTaskCount < MAX_TASK_COUNT) {
				currTaskCountAdd();
				// peek, not poll: the song remains in the queue while it downloads, so onStart's
				// contains() checks still see it and ACTION_CANCLE can flag it; the download
				// thread removes it when done.
				final Song song = taskQueue.peek();
				if (song != null) {
					Thread tempTh = new Thread(new Runnable() {

						@Override
						public void run() {
							DownloadWithPoint temp = new DownloadWithPoint(
									song);
							temp.type = DownloadWithPoint.type_music;
							// isExist() sends the exist message itself; otherwise download() runs
							// on this thread until both files are done, failed or cancelled, and
							// only then is the slot freed.
							if(!temp.isExist()){
								temp.download();
							}
							
							taskQueue.remove(song);
							currTaskCountSub();
							checkQueueCount();
						}
					},
							"DownloadService--t" + System.currentTimeMillis());
					tempTh.start();
				} else {
					currTaskCountSub();
					checkQueueCount();
					taskQueue.remove(song);
				}
			}
			try {
				Thread.currentThread();
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		monitoring = true;
		// workerThread is static, so a recreated service keeps a monitor thread that is still
		// alive instead of starting a second one.
		if (workerThread == null
				|| workerThread.getState() == Thread.State.TERMINATED) {
			workerThread = new Thread(new MyRunnable(1), TAG);
			workerThread.start();
		}
	}

	private class MyRunnable implements Runnable {

		private int state;

		public MyRunnable(int state) {
			this.state = state;
		}

		@Override
		public void run() {
			switch (state) {
			case 1:
				monitorTask();
				break;

			}
		}

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			if (intent != null) {
				String action = intent.getAction();
				if (null != action) {
					// getExtras() must be non-null, or the exception is caught below and the
					// intent is ignored.
					Song song = (Song) intent.getExtras().getSerializable(
							"song");
					if (action.equals(ACTION_ADD)) {
						if (song != null && !taskQueue.contains(song)) {
							song.iscancle = false;
							taskQueue.add(song);
						}
					} else if (action.equals(ACTION_CANCLE)) {
						if (song != null && taskQueue.contains(song)) {
							for (Iterator<Song> it = taskQueue.iterator(); it
									.hasNext();) {
								Song s = it.next();
								if (song.equals(s)) {
									// The flag is set on the queued instance that matched by
									// equals(), the same object a running DownloadWithPoint
									// checks, and the song is removed so the monitor won't start
									// it.
									s.iscancle = true;
									taskQueue.remove(song);
									break;
								}
							}
						}
					} else {
						// Any other non-null action is handled like ACTION_ADD.
						if (song != null && !taskQueue.contains(song)) {
							song.iscancle = false;
							taskQueue.add(song);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default implementation passes the intent on to onStart(), where the queue work is
		// done.
		return super.onStartCommand(intent, flags, startId);
	}

}

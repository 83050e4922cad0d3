/*
 * Every task goes through execute. onPreExecute finishes before anything is queued, so its setup
 * is in place when doInBackground starts. The result then reaches onPostExecute through a Handler
 * on the main looper, whatever thread did the work.
 */
package com.elridex.music.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 后台任务：onPreExecute 在调用的线程，doInBackground 在工作线程，onPostExecute 在主线程
 */
public abstract class LoadXmlAsyncTask<Params, Progress, Result> {
	private static final Executor POOL = Executors.newCachedThreadPool();
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	private final Executor executor;

	public LoadXmlAsyncTask() {
		this(POOL);
	}

	/**
	 * Package-private, so only subclasses in this package choose their own executor; all other
	 * tasks share the cached pool.
	 */
	LoadXmlAsyncTask(Executor executor) {
		this.executor = executor;
	}

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	public void execute(final Params... params) {
		onPreExecute();
		executor.execute(new Runnable() {
			public void run() {
				final Result result = doInBackground(params);
				HANDLER.post(new Runnable() {
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
	}
}

/*
 * All SingleTask subclasses share one worker thread, separate from the pool and the encoding
 * thread, so their background steps never overlap one another.
 */
package com.elridex.music.task;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 在同一个工作线程上依次执行的任务，可在任意线程启动
 */
public abstract class SingleTask<Params, Progress, Result> extends LoadXmlAsyncTask<Params, Progress, Result> {
	private static final Executor WORKER = Executors.newSingleThreadExecutor();

	public SingleTask() {
		super(WORKER);
	}
}

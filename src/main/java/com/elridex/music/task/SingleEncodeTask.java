/*
 * All encode tasks share one single-thread executor, so they run one after another in the order
 * they were started.
 */
package com.elridex.music.task;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 编码任务：同一时间只编码一个文件
 */
public abstract class SingleEncodeTask<Params, Progress, Result> extends LoadXmlAsyncTask<Params, Progress, Result> {
	private static final Executor ENCODER = Executors.newSingleThreadExecutor();

	public SingleEncodeTask() {
		super(ENCODER);
	}
}

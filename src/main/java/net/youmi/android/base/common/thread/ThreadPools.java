/*
 * Keeps one cached pool shared by the process: a new thread starts only when none is idle, and
 * idle ones are reused.
 */
package net.youmi.android.base.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共用的线程池，后台任务交给它执行
 */
public class ThreadPools {

	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static ExecutorService getExecutor() {
		return executor;
	}
}

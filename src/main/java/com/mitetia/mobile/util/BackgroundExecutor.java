package com.mitetia.mobile.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One shared worker thread; tasks run in order of their due time.
 */
public class BackgroundExecutor {
	/**
	 * All tasks share one thread, so a slow task delays every later one.
	 */
	private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	public static void execute(Runnable runnable, int delayMillis) {
		// A delay of 0 runs the task as soon as the thread is free.
		executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
	}
}

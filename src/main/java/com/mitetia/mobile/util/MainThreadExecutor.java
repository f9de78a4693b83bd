package com.mitetia.mobile.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts tasks to the main looper, so views can be touched from any thread.
 */
public class MainThreadExecutor {
	private static final MainThreadExecutor instance = new MainThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static MainThreadExecutor getInstance() {
		return instance;
	}

	public void execute(Runnable runnable) {
		// Always posted, even from the main thread, so tasks run later and in posting order.
		handler.post(runnable);
	}
}

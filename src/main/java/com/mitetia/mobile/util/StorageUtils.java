package com.mitetia.mobile.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

	/**
	 * The external cache folder when external storage is mounted, else the internal one.
	 */
	public static File getCacheDirectory(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalCacheDir();
		}
		// getExternalCacheDir can return null even when storage is mounted, so the internal folder
		// is the fallback.
		return dir != null ? dir : context.getCacheDir();
	}
}

/*
 * Reads this app's own version name and code from PackageManager, and reads the WebView cache flag
 * from resources.
 */
package com.mitetia.mobile.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mitetia.mobile.R;

public class AppUtils {

	/**
	 * The calling app's own package is installed, so the checked exception is rewrapped as
	 * IllegalStateException instead of being declared by each getter.
	 */
	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getVersionName(Context context) {
		return packageInfo(context).versionName;
	}

	public static int getVersionCode(Context context) {
		// Uses the int versionCode field, which newer API levels deprecate in favour of a long
		// version code.
		return packageInfo(context).versionCode;
	}

	/**
	 * Whether the WebView may use its HTTP cache (res/values/config.xml).
	 */
	public static boolean isWebCacheEnable(Context context) {
		return context.getResources().getBoolean(R.bool.web_cache_enable);
	}
}

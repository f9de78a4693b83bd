package com.mitetia.mobile.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class UIUtils {

	/**
	 * Screen width and height in pixels.
	 */
	public static int[] getScreenWH(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[]{dm.widthPixels, dm.heightPixels};
	}

	/**
	 * The system status bar height in pixels, 0 when the system does not define it.
	 */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when no such resource exists.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to nearest rather than truncating, e.g. 10dp at density 2.75 is 27.5 +
		// 0.5 = 28 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

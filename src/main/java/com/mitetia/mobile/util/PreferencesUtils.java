/*
 * Keeps a single process-wide instance over the private "fsapp" preferences file; reads return the
 * stored value, or the given default when none is stored.
 */
package com.mitetia.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings in one SharedPreferences file; init must run before the getters.
 */
public class PreferencesUtils {
	private static final PreferencesUtils instance = new PreferencesUtils();
	/**
	 * Null until init runs, so any read or write before that throws NullPointerException.
	 */
	private SharedPreferences preferences;

	public static PreferencesUtils getInstance() {
		return instance;
	}

	public void init(Context context) {
		preferences = context.getSharedPreferences("fsapp", Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// apply() updates memory at once and writes to disk in the background, so a getString
		// right after it already sees the new value.
		preferences.edit().putString(key, value).apply();
	}

	public void remove(String key) {
		preferences.edit().remove(key).apply();
	}
}

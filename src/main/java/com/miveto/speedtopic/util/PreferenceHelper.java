/*
 * Reads and writes the app-wide "preferences" file. Each getInstance call makes a new object, but
 * every one opens the same file through the application context.
 */
package com.miveto.speedtopic.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的设置项（与登录用户无关，退出登录也保留）
 */
public class PreferenceHelper {

	private final SharedPreferences preferences;

	private PreferenceHelper(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	public static PreferenceHelper getInstance(Context context) {
		return new PreferenceHelper(context);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit writes before returning, so a later getString sees the value.
		preferences.edit().putString(key, value).commit();
	}
}

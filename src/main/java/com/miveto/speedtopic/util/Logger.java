package com.miveto.speedtopic.util;

import android.util.Log;

/**
 * Debug log of the GN screens.
 */
public class Logger {

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}

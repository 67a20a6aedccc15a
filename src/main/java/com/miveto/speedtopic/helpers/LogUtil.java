/*
 * Debug logging; String.valueOf logs a null message as "null".
 */
package com.miveto.speedtopic.helpers;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}

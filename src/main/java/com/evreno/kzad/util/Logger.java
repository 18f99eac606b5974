/*
 * Sends debug messages to logcat under the fixed tag, unless a tag is given.
 */
package com.evreno.kzad.util;

import android.util.Log;

/**
 * 酷仔广告的调试日志。
 */
public class Logger {
	private static final String TAG = "kuzai";

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		// A null message is logged as the text null.
		Log.d(tag, String.valueOf(msg));
	}
}

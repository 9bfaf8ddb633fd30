/*
 * Writes to the Android log under one tag, only while isDebug is true.
 */
package com.dornebex.util;

import android.util.Log;

public class SHLog {
	private static final String TAG = "SHLog";
	/** initSdk 的 isDebug 参数决定是否输出日志 */
	public static boolean isDebug = true;

	public static void i(String msg) {
		if (isDebug) {
			// String.valueOf turns a null message into "null" before it is logged.
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void d(String msg) {
		if (isDebug) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		if (isDebug) {
			Log.e(TAG, String.valueOf(msg));
		}
	}
}

package com.android.sdk.util;

import android.util.Log;

/**
 * HY SDK 日志: log for debug lines, rlog for release info, relog for release errors.
 */
public class SDKDebug {
	private static final String TAG = "HYSDK";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void rlog(String msg) {
		Log.i(TAG, msg);
	}

	public static void relog(String msg) {
		Log.e(TAG, msg);
	}
}

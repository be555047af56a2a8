package com.daldavel.module.util;

import android.util.Log;

/**
 * A tagged logger handed out by LoggerGroup; each level goes to android.util.Log under the tag.
 */
public class Logger {

	private final String tag;

	Logger(String tag) {
		this.tag = tag;
	}

	public void v(String msg) {
		Log.v(tag, msg);
	}

	public void d(String msg) {
		Log.d(tag, msg);
	}

	public void i(String msg) {
		Log.i(tag, msg);
	}

	public void w(String msg) {
		Log.w(tag, msg);
	}

	public void e(String msg) {
		Log.e(tag, msg);
	}
}

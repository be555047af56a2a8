/*
 * Debug logger that writes to android.util.Log only after setLogged(true); it is off by default.
 */
package com.daldavel.module.otacertification;

import android.util.Log;

public class OTALogger {
	private boolean isLogged = false;

	public void setLogged(boolean isLogged) {
		this.isLogged = isLogged;
	}

	public void d(String tag, String msg) {
		if (isLogged) {
			Log.d(tag, msg);
		}
	}
}

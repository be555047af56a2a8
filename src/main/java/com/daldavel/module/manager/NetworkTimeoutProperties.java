/*
 * Holds one static Properties table that all callers share, backed by a file in the app's files
 * directory once setContext has run. Every method locks on the class, so loads, stores and edits
 * don't interleave.
 */
package com.daldavel.module.manager;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The network timeouts (ms) learned by earlier calls, kept in a properties file in the app's
 * storage. Without a context they are kept in memory only.
 */
public class NetworkTimeoutProperties {
	private static final String FILE_NAME = "network_timeout.properties";
	private static Context context = null;
	private static final Properties properties = new Properties();

	public static synchronized void setContext(Context ctx) {
		if (ctx != null) {
			// Stores the application context rather than the one passed in; a null ctx keeps the
			// earlier context.
			context = ctx.getApplicationContext();
		}
	}

	public static synchronized void loadProperties() {
		if (context == null) {
			return;
		}
		File file = new File(context.getFilesDir(), FILE_NAME);
		if (!file.exists()) {
			return;
		}
		try (InputStream in = new FileInputStream(file)) {
			// Merges into the table, so keys that are absent from the file keep their values.
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void storeProperties() {
		if (context == null) {
			return;
		}
		// Rewrites the whole file from the table; on failure the in-memory values stay.
		try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME))) {
			properties.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized String getProperty(String key) {
		return properties.getProperty(key);
	}

	public static synchronized void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}
}

/*
 * Process-wide store for the pending-purchase record, backed by a java.util.Properties file in the
 * app's files directory. Callers load, set and store explicitly: setProperty changes only memory
 * until storeProperties rewrites the file, and loadProperties discards unsaved changes. Each
 * method locks the single instance, but a load, set and store sequence is not atomic across calls.
 */
package com.daldavel.module.hiveiap;

import android.content.Context;

import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The pending-purchase record, kept in a file in the app's files directory: the market a purchase
 * is pending in ("purchase_transaction"), its game pid and the market's own data.
 */
public class HiveIAPProperties {

	protected static final Logger logger = LoggerGroup.createLogger("HiveIAP");

	public static final String PURCHASE_TRANSACTION_VALUE_DALDAVEL_LEBI = "purchase_transaction_daldavel_lebi";
	public static final String PURCHASE_TRANSACTION_VALUE_LOCAL_ONESTORE = "purchase_transaction_local_onestore";

	private static HiveIAPProperties mProperties = null;

	private final File file;
	private final Properties properties = new Properties();

	private HiveIAPProperties(Context context) {
		// The application context's files directory is used, so the location is the same for every
		// caller in the process.
		file = new File(context.getApplicationContext().getFilesDir(), "hiveiap.properties");
	}

	public static synchronized HiveIAPProperties getInstance(Context context) {
		if (mProperties == null) {
			mProperties = new HiveIAPProperties(context);
		}
		return mProperties;
	}

	/** Replaces what is held with the file's contents. */
	public synchronized void loadProperties() {
		// Cleared first so that keys removed from the file don't linger; if the file is missing,
		// the record stays empty.
		properties.clear();
		if (!file.exists()) {
			return;
		}
		try {
			InputStream is = new FileInputStream(file);
			try {
				properties.load(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			// A read error is only logged, and whatever was loaded before it stays in memory.
			logger.w("[HiveIAP] HiveIAPProperties load error: " + e.toString());
		}
	}

	public synchronized void storeProperties() {
		try {
			// Overwrites the whole file with the in-memory set, so keys that were never loaded are
			// lost.
			OutputStream os = new FileOutputStream(file);
			try {
				properties.store(os, null);
			} finally {
				os.close();
			}
		} catch (IOException e) {
			logger.w("[HiveIAP] HiveIAPProperties store error: " + e.toString());
		}
	}

	public synchronized String getProperty(String key) {
		return properties.getProperty(key);
	}

	public synchronized void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}
}

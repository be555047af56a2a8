package com.android.sdk.port;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.sdk.util.SDKDebug;

/**
 * 平台参数: the manifest's meta-data. HYApplication loads it when the app starts; HY_CHANNEL (AB or
 * LHH) names the channel adapter, HY_SERVER the HY服 address, AB_* the AB channel's app id and keys.
 */
public class PlatformInfoStore {
	private static Bundle metaData = new Bundle();

	public static void init(Context context) {
		metaData = getMetaData(context);
	}

	public static String getHY_CHANNEL() {
		return getString(metaData, "HY_CHANNEL");
	}

	public static String getHY_SERVER() {
		return getString(metaData, "HY_SERVER");
	}

	public static String getAB_APP_ID() {
		return getString(metaData, "AB_APP_ID");
	}

	public static String getAB_PRIVATE_KEY() {
		return getString(metaData, "AB_PRIVATE_KEY");
	}

	public static String getAB_PUBLIC_KEY() {
		return getString(metaData, "AB_PUBLIC_KEY");
	}

	public static int getIntMetaData(Context context, String key) {
		return getMetaData(context).getInt(key);
	}

	public static String getStringMetaData(Context context, String key) {
		return getString(getMetaData(context), key);
	}

	// A numeric value comes back from the manifest as a number, so each value is read as text.
	private static String getString(Bundle data, String key) {
		Object value = data.get(key);
		return value == null ? null : String.valueOf(value);
	}

	private static Bundle getMetaData(Context context) {
		try {
			Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return data == null ? new Bundle() : data;
		} catch (PackageManager.NameNotFoundException e) {
			SDKDebug.relog("PlatformInfoStore: " + e);
			return new Bundle();
		}
	}
}

/*
 * A single shared instance that relays the markets' purchase and restore outcomes to the game's
 * listener, logging each one first. It also holds the static Google Play broadcast listener that
 * PlayStoreBroadcastReceiver code can read. getInstance creates the instance lazily under the
 * class lock.
 */
package com.daldavel.module.hiveiap;

import android.content.Context;

import com.daldavel.module.hiveiap.google.PlayStoreBroadcastReceiver;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

/**
 * Where every market reports its purchase and restore outcome to the game's listener.
 */
public class HiveIAP {

	protected static final Logger logger = LoggerGroup.createLogger("HiveIAP");

	private static HiveIAP mHiveIAP = null;
	/**
	 * Static and separate from the instance, so it can be set before getInstance is ever called.
	 */
	private static PlayStoreBroadcastReceiver.GooglePlayBroadcastListener googlePlayBroadcastListener = null;

	private HiveIAP() {
	}

	public static synchronized HiveIAP getInstance(Context context) {
		if (mHiveIAP == null) {
			mHiveIAP = new HiveIAP();
		}
		return mHiveIAP;
	}

	public void onPurchaseFinish(HiveIAPResult result, MarketProduct product,
			HiveIAPInterface.OnPurchaseListener listener) {
		// The form for markets that have no gateway response; the listener then receives null for
		// the response.
		onPurchaseFinish(result, product, null, listener);
	}

	public void onPurchaseFinish(HiveIAPResult result, MarketProduct product,
			HiveIAPNetwork.Response response, HiveIAPInterface.OnPurchaseListener listener) {
		logger.i("[HiveIAP] onPurchaseFinish: " + result + ", product: " + product);
		// A null listener means the outcome is only logged and then dropped.
		if (listener != null) {
			listener.onPurchaseListener(result, product, response);
		}
	}

	public void onRestoreFinish(HiveIAPResult result, MarketProduct[] products,
			HiveIAPInterface.OnRestoreListener listener) {
		logger.i("[HiveIAP] onRestoreFinish: " + result);
		// As with purchases, a null listener leaves only the log line.
		if (listener != null) {
			listener.onRestoreListener(result, products);
		}
	}

	/** The game's listener for Google Play's purchase-update broadcast, or null. */
	public static PlayStoreBroadcastReceiver.GooglePlayBroadcastListener getGooglePlayBroadcastListener() {
		return googlePlayBroadcastListener;
	}

	public static void setGooglePlayBroadcastListener(
			PlayStoreBroadcastReceiver.GooglePlayBroadcastListener listener) {
		// Passing null clears the listener.
		googlePlayBroadcastListener = listener;
	}
}

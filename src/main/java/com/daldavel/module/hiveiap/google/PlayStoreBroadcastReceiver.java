/*
 * Forwards each received broadcast, with its context and intent unchanged, to the one listener
 * given at construction. The receiver does no filtering or work of its own, so its registration
 * decides which broadcasts arrive.
 */
package com.daldavel.module.hiveiap.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands Google Play's purchase-update broadcast to its listener.
 */
public class PlayStoreBroadcastReceiver extends BroadcastReceiver {

	public interface GooglePlayBroadcastListener {
		void receivedBroadcast(Context context, Intent intent);
	}

	private final GooglePlayBroadcastListener mListener;

	public PlayStoreBroadcastReceiver(GooglePlayBroadcastListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mListener.receivedBroadcast(context, intent);
	}
}

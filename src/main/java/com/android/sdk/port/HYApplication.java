package com.android.sdk.port;

import android.app.Application;

/**
 * The HY SDK's Application: the game's Application (GameApplication) extends it.
 */
public class HYApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// The channel settings must be there before SDKPay creates and initialises the adapter.
		PlatformInfoStore.init(this);
	}
}

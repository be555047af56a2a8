package com.android.sdk.port;

import android.app.Application;

/**
 * The HY SDK's Application: the game's Application (GameApplication) extends it.
 */
public class HYApplication extends Application {
}

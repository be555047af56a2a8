/*
 * Application class that runs the parent's base-context setup first, then installs MultiDex so
 * classes in secondary dex files can load.
 */
package com.android.sdk.ext;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.android.sdk.port.HYApplication;

public class GameApplication extends HYApplication {
    /*
       此处需要用到MultiDex
        */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }
}

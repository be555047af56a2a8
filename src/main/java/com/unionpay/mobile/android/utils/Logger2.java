package com.unionpay.mobile.android.utils;

import android.util.Log;

/** Debug log of the HCE code. */
public final class Logger2 {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}

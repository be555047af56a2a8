/*
 * Stand-in for the HY login SDK (com.android.sdk.lg.port): not the real login UI. show() signs the
 * device's guest account in (an id kept in the app's preferences), logout() signs it out; the
 * listener hears back on the main thread.
 */
package com.android.sdk.lg.port;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class HYSDK {

    private String appid;
    private String userId;

    public void init(Activity activity, String appid) {
        this.appid = appid;
    }

    public void show(Activity activity, final LoginSDKListener listener) {
        if (appid == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoginCompleted(1, "not initialised", null);
                }
            });
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences("hysdk.guest", 0);
        if (!prefs.contains("id")) {
            prefs.edit().putString("id", "guest" + UUID.randomUUID().toString().replace("-", "")).apply();
        }
        userId = prefs.getString("id", null);
        final String id = userId;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onLoginCompleted(0, "login ok", id);
            }
        });
    }

    public void logout(Activity activity, final LoginSDKListener listener) {
        userId = null;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onLogoutCompleted(0, "logout ok", null);
            }
        });
    }

    /** The signed-in user's id, or null. */
    public String getUserId() {
        return userId;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

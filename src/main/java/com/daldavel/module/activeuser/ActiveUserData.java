/*
 * Gathers the app id, device model and OS release on each create call and turns them, with the
 * current device id and locale, into the JSON body that ActiveUser sends to its server.
 */
package com.daldavel.module.activeuser;

import android.content.Context;
import android.os.Build;

import com.daldavel.module.manager.ModuleManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/** The app and device facts ActiveUser reports to its server. */
public class ActiveUserData {

    private static ActiveUserData instance = null;

    private final String appId;
    private final String model;
    private final String osVersion;

    private ActiveUserData(Context context) {
        appId = ModuleManager.getDatas(context).getAppID();
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
    }

    /**
     * A null context keeps the previous instance, which stays null if no context was ever given; a
     * non-null context rebuilds it and reads the app id again.
     */
    public static synchronized ActiveUserData create(Context context) {
        if (context != null) {
            instance = new ActiveUserData(context);
        }
        return instance;
    }

    /** The request body: these facts, the known device id and the device's locale. */
    JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("appid", appId);
            // Read at each call; org.json drops the key while no id has been set.
            json.put("did", ActiveUser.getDID());
            json.put("model", model);
            json.put("os", osVersion);
            json.put("language", Locale.getDefault().getLanguage());
            json.put("country", Locale.getDefault().getCountry());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

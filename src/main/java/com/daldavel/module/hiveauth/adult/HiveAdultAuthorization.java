/*
 * Asks the adult-auth server whether a user is authorized as an adult. The constructor picks the
 * host once from the sandbox, staging and develop flags. startAuthorizationForResult shows a
 * progress dialog, then on a new thread builds a JSON body, posts it with ActiveUser.request,
 * dismisses the dialog and reports to the listener. The static logging flag is shared by every
 * instance.
 */
package com.daldavel.module.hiveauth.adult;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.daldavel.module.HiveNetPacket;
import com.daldavel.module.OnCompleted;
import com.daldavel.module.activeuser.ActiveUser;
import com.daldavel.module.hiveiap.HiveIAPUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adult authorization: asks the adult-auth server whether the logged-in user is authorized as an
 * adult, with a progress popup while it waits.
 */
public class HiveAdultAuthorization {

    private static final String TAG = "HiveAdultAuthorization";
    /**
     * Process-wide switch, set through setLogged, that decides whether each reply is written to
     * the debug log.
     */
    private static boolean isLogged = false;

    private final Activity activity;
    private final String host;

    public HiveAdultAuthorization(Activity activity, boolean sandBox, boolean staging, boolean develop) {
        this.activity = activity;
        // sandBox takes priority over the other flags, and staging and develop share one host; for
        // example, (false, true, true) selects the test host.
        if (sandBox) {
            host = "sandbox-adultauth.example";
        } else if (staging || develop) {
            host = "test-adultauth.example";
        } else {
            host = "adultauth.example";
        }
    }

    public static void setLogged(boolean logged) {
        isLogged = logged;
    }

    /** Called on the UI thread; the listener is called from a worker thread. */
    public void startAuthorizationForResult(final HiveIAPUser user, final String language, final String serverId, final OnCompleted listener) {
        // Indeterminate and not cancelable, so the user can't dismiss it before the request
        // returns.
        final ProgressDialog progress = ProgressDialog.show(activity, null, "...", true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                try {
                    // A null user sends only language and serverid. A JSON error while building is
                    // only printed, and the body is sent with whatever fields it already has.
                    if (user != null) {
                        body.put("uid", user.getUid());
                        body.put("uid_sessionkey", user.getUidSessionkey());
                        body.put("vid", user.getVid());
                        body.put("vid_sessionkey", user.getVidSessionkey());
                    }
                    body.put("language", language);
                    body.put("serverid", serverId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject reply = ActiveUser.request("http://" + host + "/api/auth", body);
                progress.dismiss();
                if (isLogged) {
                    Log.d(TAG, "auth reply: " + reply);
                }
                // Success needs a reply whose errno is 0. A missing errno reads as -1 and so
                // fails. Both outcomes hand over an empty HiveNetPacket.
                if (reply != null && reply.optInt("errno", -1) == 0) {
                    listener.onSuccess(new HiveNetPacket());
                } else {
                    // The failure message is the server's error text, which is empty when the
                    // reply has no error field.
                    listener.onFail(new HiveNetPacket(), reply == null ? "no reply from the adult-auth server" : reply.optString("error"));
                }
            }
        }).start();
    }
}

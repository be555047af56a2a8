/*
 * Talks to the active-user server with JSON POSTs on background threads and shows its terms and
 * notices as dialogs on the UI thread. start fetches the device id and saves it through
 * ActiveUserProperties. It then chains the terms dialog (when enabled and not yet agreed) and the
 * notice dialogs before reporting to the ActiveUserNotifier. The device id is static, shared by
 * all instances and read by ActiveUserData for every request body. The server state passed to
 * start picks the host for every later request, and the last dialog shown is kept so
 * onActivityDestroyed can dismiss it.
 */
package com.daldavel.module.activeuser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.daldavel.module.HiveConfig;
import com.daldavel.module.activeuser.checkpermission.CheckPermission;
import com.daldavel.module.activeuser.useragree.UserAgreeNotifier;
import com.daldavel.module.manager.ModuleManager.SERVER_STATE;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.hive.module.PERMISSION;

/**
 * The active-user client: gets this device's id (DID) from the active-user server, shows the
 * server's notices and terms, and reports each time the game comes to the front.
 */
public class ActiveUser {

    /**
     * The notice query's answer: SHOW when notices exist, NOT_SHOW when the list is empty or
     * absent, ERROR when the request failed; getValue gives 0, 1 and 2.
     */
    public enum SHOW_POPUP {
        SHOW(0),
        NOT_SHOW(1),
        ERROR(2);

        private final int value;

        SHOW_POPUP(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public interface NoticeShowPopupCBWithData {
        void noticeShowPopupCBWithData(PERMISSION permission);
    }

    public interface NoticePopupInfoCBWithData {
        void noticePopupInfoCBWithData(SHOW_POPUP show, String jsonData);
    }

    private static final String TAG = "ActiveUser";
    /**
     * Milliseconds, used for both the connect timeout and the read timeout of each request.
     */
    private static final int TIMEOUT = 5000;
    private static final String USER_AGREE = "user_agree";
    /**
     * Written by start's background thread and read from other threads and from ActiveUserData,
     * hence volatile.
     */
    private static volatile String did = null;

    private final Activity activity;
    /**
     * Gates only the messages sent through log; request itself logs its failures whatever this is
     * set to.
     */
    private boolean isLogged = false;
    private String serverId = null;
    private ActiveUserNotifier activeUserNotifier = null;
    private UserAgreeNotifier userAgreeNotifier = null;
    /** The terms popup's color type when start asks for the terms first; -1: it does not. */
    private int userAgreeColorType = -1;
    /**
     * Picks the host in url for every request; start overwrites it before its first request.
     */
    private SERVER_STATE serverState = SERVER_STATE.LIVE_SERVER;
    /**
     * The latest dialog shown, terms or notice, kept only so onActivityDestroyed can dismiss it.
     */
    private AlertDialog dialog = null;

    public ActiveUser(Activity activity) {
        this.activity = activity;
    }

    public static String getDID() {
        return did;
    }

    public void setLogged(boolean logged) {
        isLogged = logged;
    }

    /**
     * Also published through HiveConfig; start's notice step reads this field only when it runs,
     * after the device id arrives.
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
        HiveConfig.setActiveUserServerId(serverId);
    }

    public void setActiveUserNotifier(ActiveUserNotifier notifier) {
        activeUserNotifier = notifier;
    }

    public void setUserAgreeNotifier(UserAgreeNotifier notifier) {
        userAgreeNotifier = notifier;
    }

    public void setEnableRequestStoragePermission() {
        CheckPermission.getInstance().setEnableRequestStoragePermission();
    }

    public void setEnableUserAgreeUI(int colorType) {
        userAgreeColorType = colorType;
    }

    public void start() {
        start(SERVER_STATE.LIVE_SERVER, true);
    }

    public void start(SERVER_STATE state) {
        start(state, true);
    }

    /**
     * Gets the DID, then, when enabled and not yet agreed, the terms, then, when showNotice is
     * set, the notices; the notifier gets 0 after the last of them, or 1 when no DID came.
     */
    public void start(SERVER_STATE state, final boolean showNotice) {
        serverState = state;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Loading first binds the storage context, so the id saved below reaches the file.
                // A stored id is used only when none is in memory, and it goes into the request
                // body.
                ActiveUserProperties.loadProperties(activity);
                if (did == null) {
                    did = ActiveUserProperties.getProperty("did");
                }
                JSONObject reply = request(url("/api/did"), ActiveUserData.create(activity).toJSON());
                // A missing reply, an errno other than 0 (an absent errno counts as -1), or an
                // empty did all become the empty string, and start ends with result 1.
                String newDid = reply == null || reply.optInt("errno", -1) != 0 ? "" : reply.optString("did");
                if (newDid.isEmpty()) {
                    log("ACTIVE_USER_GETDID_FAIL");
                    activeUserNotifier.onActiveUserResult(1);
                    return;
                }
                // The server's id replaces any stored one and is saved for the next run.
                did = newDid;
                ActiveUserProperties.setProperty("did", did);

                // Shared by both branches below. It reports 0 at once when notices are off;
                // otherwise it reports 0 after the notice chain ends, whatever the notice request
                // returned.
                final Runnable notice = new Runnable() {
                    @Override
                    public void run() {
                        if (!showNotice) {
                            activeUserNotifier.onActiveUserResult(0);
                            return;
                        }
                        showNoticePopup(serverId, new NoticeShowPopupCBWithData() {
                            @Override
                            public void noticeShowPopupCBWithData(PERMISSION permission) {
                                activeUserNotifier.onActiveUserResult(0);
                            }
                        });
                    }
                };
                // The terms come first only when a color type was set and no agreed version is
                // stored. The notice step follows the terms whether the player agreed, closed the
                // dialog or the terms request failed.
                if (userAgreeColorType < 0 || ActiveUserProperties.getProperty(USER_AGREE) != null) {
                    notice.run();
                } else {
                    showTerms(null, notice);
                }
            }
        }).start();
    }

    public void showUserAgreeTerms() {
        showUserAgreeTerms(null);
    }

    /** Shows the terms; after the player agrees, redirectURL (if any) is opened. */
    public void showUserAgreeTerms(String redirectURL) {
        // A new thread is needed because showTerms makes a blocking network request before it
        // posts the dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                showTerms(redirectURL, null);
            }
        }).start();
    }

    /** Runs off the UI thread: gets the terms, shows them, reports the answer, then runs next. */
    private void showTerms(final String redirectURL, final Runnable next) {
        final JSONObject terms = request(url("/api/terms"), ActiveUserData.create(activity).toJSON());
        // A failed request reports -1 to the terms notifier and still runs next, so start goes on
        // to the notices.
        if (terms == null || terms.optInt("errno", -1) != 0) {
            userAgreeResult(-1, next);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Color type 1 gives the dark device theme; any other value gives the light one.
                int theme = userAgreeColorType == 1 ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
                // The dialog cannot be cancelled, so back or an outside tap cannot close it; only
                // the two buttons end it with a result.
                dialog = new AlertDialog.Builder(activity, theme)
                        .setTitle(terms.optString("title"))
                        .setMessage(terms.optString("text"))
                        .setCancelable(false)
                        .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // The terms version is stored, but start only checks that some
                                // value exists, so any agreed version skips the terms on later
                                // starts until resetUserAgree.
                                ActiveUserProperties.setProperty(USER_AGREE, terms.optString("version"));
                                if (redirectURL != null) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectURL)));
                                }
                                userAgreeResult(0, next);
                            }
                        })
                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                userAgreeResult(1, next);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * The notifier is optional; next still runs when none is set.
     */
    private void userAgreeResult(int result, Runnable next) {
        if (userAgreeNotifier != null) {
            userAgreeNotifier.onUserAgreeResult(result);
        }
        if (next != null) {
            next.run();
        }
    }

    /**
     * With the agreed version removed, the next start that has a color type shows the terms again.
     */
    public void resetUserAgree() {
        ActiveUserProperties.setProperty(USER_AGREE, null);
    }

    /** Shows the server's notices one after another; the callback follows the last one. */
    public void showNoticePopup(final String serverId, final NoticeShowPopupCBWithData callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = requestNotices(serverId);
                if (reply == null) {
                    callback.noticeShowPopupCBWithData(PERMISSION.HIVE_FAIL);
                    return;
                }
                // An absent notices array counts as no notices and reports success at once.
                showNotices(reply.optJSONArray("notices"), 0, callback);
            }
        }).start();
    }

    /**
     * A recursive chain: each dialog's dismissal shows the next index, so notices appear one at a
     * time in array order. For example, with two notices it shows index 0, then 1, and at 2 the
     * callback gets HIVE_SUCCESS. The callback runs on the UI thread when at least one notice was
     * shown, and on the worker thread otherwise.
     */
    private void showNotices(final JSONArray notices, final int index, final NoticeShowPopupCBWithData callback) {
        if (notices == null || index >= notices.length()) {
            callback.noticeShowPopupCBWithData(PERMISSION.HIVE_SUCCESS);
            return;
        }
        final JSONObject notice = notices.optJSONObject(index);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new AlertDialog.Builder(activity)
                        .setTitle(notice.optString("title"))
                        .setMessage(notice.optString("message"))
                        .setPositiveButton(android.R.string.ok, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface d) {
                                showNotices(notices, index + 1, callback);
                            }
                        })
                        .show();
            }
        });
    }

    /** Whether the server has notices for this game server, with the server's answer as JSON. */
    public void getNoticePopupInfo(final String serverId, final NoticePopupInfoCBWithData callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = requestNotices(serverId);
                if (reply == null) {
                    callback.noticePopupInfoCBWithData(SHOW_POPUP.ERROR, null);
                } else if (reply.optJSONArray("notices") == null || reply.optJSONArray("notices").length() == 0) {
                    callback.noticePopupInfoCBWithData(SHOW_POPUP.NOT_SHOW, null);
                } else {
                    callback.noticePopupInfoCBWithData(SHOW_POPUP.SHOW, reply.toString());
                }
            }
        }).start();
    }

    private JSONObject requestNotices(String serverId) {
        JSONObject body = ActiveUserData.create(activity).toJSON();
        try {
            // The game server id scopes the notices; org.json drops the key when the id is null.
            body.put("serverid", serverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject reply = request(url("/api/notice"), body);
        // Any failure, including an errno other than 0, comes back as null, so callers check only
        // for null.
        return reply == null || reply.optInt("errno", -1) != 0 ? null : reply;
    }

    /** Each return to the front counts as activity of this device. */
    public void onActivityResumed() {
        // Nothing is reported until start has set the device id in this process.
        if (did == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The reply is ignored; a failed report is only logged inside request.
                request(url("/api/active"), ActiveUserData.create(activity).toJSON());
            }
        }).start();
    }

    public void onActivityPaused() {
    }

    public void onActivityStarted() {
    }

    public void onActivityStopped() {
    }

    public void onActivityRestarted() {
    }

    /** A popup still up would outlive its Activity. */
    public void onActivityDestroyed() {
        // isShowing keeps this from dismissing a dialog that has already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onNewIntent(Intent intent) {
    }

    private String url(String path) {
        // Any state other than sandbox and staging, including the default LIVE_SERVER, goes to the
        // live host.
        switch (serverState) {
            case SANDBOX_SERVER:
                return "http://sandbox-activeuser.example" + path;
            case STAGING_SERVER:
                return "http://test-activeuser.example" + path;
            default:
                return "http://activeuser.example" + path;
        }
    }

    private void log(String msg) {
        if (isLogged) {
            Log.d(TAG, msg);
        }
    }

    /** POSTs JSON and returns the JSON reply, or null when there is none (or not HTTP 200). */
    public static JSONObject request(String url, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The timeout applies to connecting and to each read separately, so a slow reply can
            // take longer than 5 seconds in total.
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // Only HTTP 200 is parsed; any other status gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buf = new byte[4096];
                // Reads until the end of the stream, then decodes the whole body as UTF-8 before
                // parsing.
                for (int n; (n = in.read(buf)) > 0; ) {
                    reply.write(buf, 0, n);
                }
            }
            return new JSONObject(reply.toString("UTF-8"));
        } catch (Exception e) {
            Log.d(TAG, "request " + url + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early return for a status other than 200.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

/*
 * Carries out each sns call on a new thread and answers through the given handler. Login-center
 * requests go through send, with a body built by request, and check turns their errno into an
 * error. A successful login sets sessionToken; a guest login also stores the guest vid and session
 * key in the activity's preferences, and the next guest login sends them back. A platform login
 * may open a web page where the player picks a vid, and then update ties the account to that vid.
 * Session, unregister, user, friends, message, post and show share the platform helper, which
 * checks the service name first.
 */
package com.daldavel.module.internal.sns.hub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.daldavel.module.C2SModuleApi;
import com.daldavel.module.C2SModuleAppInfo;
import com.daldavel.module.C2SModuleArgument;
import com.daldavel.module.C2SModuleCompletionHandler;
import com.daldavel.module.C2SModuleError;
import com.daldavel.module.C2SModuleError.Code;
import com.daldavel.module.C2SModuleLoginUserInfo;
import com.daldavel.module.C2SModuleNetwork;
import com.daldavel.module.C2SModuleNetwork.RequestNetworkCmd;
import com.daldavel.module.C2SModuleNetwork.ResponseGetvidData;
import com.daldavel.module.C2SModuleNetwork.ResponseGuestloginData;
import com.daldavel.module.C2SModuleNetwork.ResponseLoginData;
import com.daldavel.module.C2SModuleNetwork.ResponseLogoutData;
import com.daldavel.module.C2SModuleNetwork.ResponsePreloginData;
import com.daldavel.module.C2SModuleNetwork.ResponseUpdateData;
import com.daldavel.module.C2SModuleSns;
import com.daldavel.module.activeuser.ActiveUser;
import com.daldavel.peppermint.Peppermint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.playgames.PlayGames;
import standin.sns.PlatformSns;

/**
 * The sns part: logs in through the login center (guest or with a platform SNS account) and
 * reaches the platform SNS for the rest. Each call returns at once and runs on its own thread;
 * its result comes through the handler, with a null error on success.
 */
public class C2SModuleSnsHub extends C2SModuleSns {

    /**
     * Preference keys of the stored guest vid and session key; the getters let other code read the
     * same entries.
     */
    private static final String GUEST_VID = "c2s_guest_vid";
    private static final String GUEST_VID_SESSION = "c2s_guest_vid_sessionkey";

    /**
     * Set by Initialize and sent as gameid in every login-center request; null before that.
     */
    private String gameId = null;

    public static String getGuestVidKey() {
        return GUEST_VID;
    }

    public static String getGuestVidSessionKey() {
        return GUEST_VID_SESSION;
    }

    /**
     * There is no queue: each call gets its own new thread, so two calls may run at the same time.
     */
    private static void run(Runnable task) {
        new Thread(task).start();
    }

    private static Activity activity() {
        return weakActivity.get();
    }

    /** org.json gives "" for an absent key and "null" for a JSON null. */
    private static String value(String s) {
        // For example, "" and "null" both become null and "v1" stays "v1"; callers then test the
        // result for null.
        return s == null || s.isEmpty() || "null".equals(s) ? null : s;
    }

    private static C2SModuleError fail(String message) {
        return new C2SModuleError(message, Code.FailOperation);
    }

    /** A login-center request: app, game and device, then the given keys and values. */
    private JSONObject request(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("appid", C2SModuleAppInfo.getInstance().getAppId());
            json.put("gameid", gameId);
            json.put("did", ActiveUser.getDID());
            // Keys and values come in pairs, so request("vid", v, "sessionkey", s) adds two
            // entries after the three common ones; org.json's put with a null value leaves that
            // key out.
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // A failed put is only printed; the request still goes out with the entries added so
            // far.
            e.printStackTrace();
        }
        return json;
    }

    private static Object send(RequestNetworkCmd cmd, JSONObject json) {
        // Callers cast the answer to their command's response type and treat null as a failed
        // request.
        return C2SModuleNetwork.processNetworkTask(activity(), cmd, json);
    }

    /** null for errno 0; errno 2000 (blocked) also shows the server's block popup. */
    private C2SModuleError check(int errno, String error, String title, String message, String button, final int action) {
        if (errno == 0) {
            return null;
        }
        // A block answer reports the block message rather than error, so the handler sees the
        // popup's text; any other non-zero errno reports the server's error text.
        if (errno == 2000) {
            showBlock(title, message, button, action);
            return fail(message);
        }
        return fail(error);
    }

    /** Block action 1 ends the game when the player closes the popup. */
    private void showBlock(final String title, final String message, final String button, final int action) {
        final Activity activity = activity();
        // check runs on a worker thread, so the popup is built on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The popup can't be cancelled, so the player must press its button; any action
                // other than 1 only closes it.
                new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                        .setPositiveButton(button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (action == 1) {
                                    activity.finish();
                                }
                            }
                        }).show();
            }
        });
    }

    /** preLogin tells the login center about this device; the stored authorization is read back. */
    @Override
    public void Initialize(C2SModuleArgument options, final C2SModuleSnsInitCompletionHandler handler) {
        // Set before the thread starts, so the preLogin request includes it.
        gameId = options.getString("gameId");
        // Read on the caller's thread from the activity's private preferences; false when nothing
        // is stored.
        social.isAuthorized = activity().getPreferences(Context.MODE_PRIVATE).getBoolean(IS_AUTHORIZED, false);
        run(new Runnable() {
            @Override
            public void run() {
                ResponsePreloginData r = (ResponsePreloginData) send(RequestNetworkCmd.LoginCenter_preLogin, request());
                if (r == null) {
                    handler.onComplete(fail("preLogin failed"));
                    return;
                }
                // formalVid is taken from the answer even when errno reports an error.
                formalVid = value(r.vid);
                handler.onComplete(r.errno == 0 ? null : fail(r.error));
            }
        });
    }

    /**
     * Signs in to the play-games service. With no handler it is the last step of Initialize, so
     * the result goes to Initialize's handler.
     */
    @Override
    protected C2SModuleError PGSLoginProcInternal(final C2SModuleArgument options, final C2SModuleCompletionHandler handler) {
        run(new Runnable() {
            @Override
            public void run() {
                // A null player id is recorded as isPGS 0, and the handler still gets no error,
                // with a null playerId.
                String playerId = PlayGames.signIn();
                Peppermint.setIsPGS(playerId == null ? 0 : 1);
                C2SModuleArgument result = new C2SModuleArgument();
                result.putAll(options);
                result.put("isPGS", Peppermint.getIsPGS());
                result.put("playerId", playerId);
                if (handler != null) {
                    handler.onComplete(result, null);
                } else {
                    completionHandlerList.Pop(C2SModuleApi.SocialInitialize, result, null);
                }
            }
        });
        // Returned at once, before the work runs; the outcome comes only through the handler.
        return new C2SModuleError();
    }

    /** service "guest" (or none) logs in as the stored guest; any other names a platform SNS. */
    @Override
    protected C2SModuleError LoginInternal(C2SModuleArgument options, final C2SModuleCompletionHandler handler) {
        // An empty string is not null, so it goes to platformLogin as a service name.
        final String service = options.getString("service") == null ? "guest" : options.getString("service");
        run(new Runnable() {
            @Override
            public void run() {
                if ("guest".equals(service)) {
                    guestLogin(handler);
                } else {
                    platformLogin(service, handler);
                }
            }
        });
        return new C2SModuleError();
    }

    private void guestLogin(C2SModuleCompletionHandler handler) {
        SharedPreferences prefs = activity().getPreferences(Context.MODE_PRIVATE);
        // On a first login the stored vid and session key are null and so left out of the body;
        // country and language come from the device locale.
        ResponseGuestloginData r = (ResponseGuestloginData) send(RequestNetworkCmd.LoginCenter_GuestLogin,
                request("vid", prefs.getString(GUEST_VID, null), "sessionkey", prefs.getString(GUEST_VID_SESSION, null),
                        "country", Locale.getDefault().getCountry(), "language", Locale.getDefault().getLanguage()));
        C2SModuleArgument result = new C2SModuleArgument();
        result.put("service", "guest");
        // On an error the result carries only the service, without vid or session.
        C2SModuleError error = r == null ? fail("guestLogin failed")
                : check(r.errno, r.error, r.block_title, r.block_message, r.block_button, r.block_action);
        if (error == null) {
            // commit() writes synchronously, which is fine on this worker thread; the next guest
            // login sends this new pair.
            prefs.edit().putString(GUEST_VID, r.vid).putString(GUEST_VID_SESSION, r.sessionkey).commit();
            // Set only on success; on an error sessionToken keeps its earlier value.
            sessionToken = r.sessionkey;
            result.put("vid", r.vid);
            result.put("sessionToken", r.sessionkey);
        }
        handler.onComplete(result, error);
    }

    /**
     * Signs in to the platform SNS, then logs in to the login center with that account and the
     * current login's vid. When the center answers with a url, the player picks the vid to keep
     * on that page first.
     */
    private void platformLogin(final String service, final C2SModuleCompletionHandler handler) {
        final PlatformSns.Account account = PlatformSns.login(service);
        C2SModuleLoginUserInfo info = C2SModuleLoginUserInfo.getInstance();
        final ResponseLoginData r = (ResponseLoginData) send(RequestNetworkCmd.LoginCenter_Login,
                request("platform", service, "uid", account.uid, "token", account.token,
                        "vid", info.getVid(), "sessionkey", info.getVidSessionKey(),
                        "country", Locale.getDefault().getCountry(), "language", Locale.getDefault().getLanguage()));
        C2SModuleError error = r == null ? fail("login failed")
                : check(r.errno, r.error, r.block_title, r.block_message, r.block_button, r.block_action);
        if (error != null) {
            // Even on failure the result carries the platform uid and token, with vid and session
            // null.
            handler.onComplete(platformResult(service, account, null, null), error);
            return;
        }
        // selectUrl keeps the page address, or null when the center sends an empty or "null" url.
        selectUrl = value(r.url);
        if (selectUrl == null) {
            sessionToken = r.sessionkey;
            handler.onComplete(platformResult(service, account, r.vid, r.sessionkey), null);
            return;
        }
        // The page's callback starts a new thread, because update sends a network request.
        new PostWebView(activity(), new IPostWebView() {
            @Override
            public void onWebViewFinish(final String vid) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        // A null vid means the page closed without a choice.
                        if (vid == null) {
                            handler.onComplete(platformResult(service, account, null, null), fail("no account selected"));
                        } else {
                            // For example, if login gave vid A with key K and the page returned B,
                            // update sends vid A, sessionkey K and update_vid B, and on success
                            // continues with the vid and key in update's answer.
                            update(service, account, r.vid, r.sessionkey, vid, handler);
                        }
                    }
                });
            }
        }).launchView(selectUrl, "vid=" + r.vid + "&sessionkey=" + r.sessionkey);
    }

    /**
     * The uid and token always come from the platform account; vid and sessionToken are null when
     * the login failed.
     */
    private static C2SModuleArgument platformResult(String service, PlatformSns.Account account, String vid, String sessionKey) {
        C2SModuleArgument result = new C2SModuleArgument();
        result.put("service", service);
        result.put("vid", vid);
        result.put("sessionToken", sessionKey);
        result.put("uid", account.uid);
        result.put("uidSession", account.token);
        return result;
    }

    /** Ties the platform account to updateVid, through the session of vid. */
    private void update(String service, PlatformSns.Account account, String vid, String sessionKey, String updateVid,
            C2SModuleCompletionHandler handler) {
        ResponseUpdateData u = (ResponseUpdateData) send(RequestNetworkCmd.LoginCenter_Update,
                request("vid", vid, "sessionkey", sessionKey, "platform", service, "uid", account.uid,
                        "token", account.token, "update_vid", updateVid));
        C2SModuleError error = u == null ? fail("update failed")
                : check(u.errno, u.error, u.block_title, u.block_message, u.block_button, u.block_action);
        if (error == null) {
            // The login center replaces the session key; the current login goes on with the new one.
            sessionToken = u.sessionkey;
            C2SModuleLoginUserInfo info = C2SModuleLoginUserInfo.getInstance();
            // uid and its session key are kept; only vid and its key are replaced by update's
            // answer.
            info.setLoginUserInfo(info.getUid(), info.getUidSessionKey(), u.vid, u.sessionkey);
        }
        handler.onComplete(error == null ? platformResult(service, account, u.vid, u.sessionkey)
                : platformResult(service, account, null, null), error);
    }

    /** Connects a platform SNS account to the current vid. */
    @Override
    protected C2SModuleError ConnectInternal(C2SModuleArgument options, final C2SModuleCompletionHandler handler) {
        final String service = options.getString("service");
        final C2SModuleLoginUserInfo info = C2SModuleLoginUserInfo.getInstance();
        // Checked on the caller's thread, so a missing service or vid returns InvalidArg at once
        // and the handler is never called.
        if (service == null || info.getVid() == null) {
            return new C2SModuleError("service and a login are needed", Code.InvalidArg);
        }
        run(new Runnable() {
            @Override
            public void run() {
                // Signs in to the platform, then ties that account to the current vid, so vid and
                // update_vid are the same.
                update(service, PlatformSns.login(service), info.getVid(), info.getVidSessionKey(), info.getVid(), handler);
            }
        });
        return new C2SModuleError();
    }

    /** Logs out of the login center, except for "facebook", and out of the platform SNS. */
    @Override
    protected C2SModuleError LogoutInternal(C2SModuleArgument options, final C2SModuleCompletionHandler handler) {
        final String service = options.getString("service");
        run(new Runnable() {
            @Override
            public void run() {
                C2SModuleArgument result = new C2SModuleArgument();
                result.put("service", service);
                C2SModuleError error = null;
                // For that one service the login center is not asked, so error stays null and only
                // the platform logout runs.
                if (!"facebook".equals(service)) {
                    C2SModuleLoginUserInfo info = C2SModuleLoginUserInfo.getInstance();
                    ResponseLogoutData r = (ResponseLogoutData) send(RequestNetworkCmd.LoginCenter_Logout,
                            request("vid", info.getVid(), "sessionkey", info.getVidSessionKey()));
                    // A null answer or a non-zero errno gives an error, but the platform logout
                    // below still runs.
                    error = r == null ? fail("logout failed") : r.errno == 0 ? null : fail(r.error);
                }
                // A guest or a null service has no platform session to end.
                if (service != null && !"guest".equals(service)) {
                    PlatformSns.logout(service);
                }
                handler.onComplete(result, error);
            }
        });
        return new C2SModuleError();
    }

    /** The platform SNS calls below answer at once; each runs on its own thread all the same. */
    private interface PlatformCall {
        C2SModuleError call(String service, C2SModuleArgument result);
    }

    /**
     * Missing options or a missing service return InvalidArg at once, with no handler call;
     * otherwise the call runs on a new thread and fills a result that already carries the service.
     */
    private C2SModuleError platform(C2SModuleArgument options, final C2SModuleCompletionHandler handler, final PlatformCall call) {
        final String service = options == null ? null : options.getString("service");
        if (service == null) {
            return new C2SModuleError("service is missing", Code.InvalidArg);
        }
        run(new Runnable() {
            @Override
            public void run() {
                C2SModuleArgument result = new C2SModuleArgument();
                result.put("service", service);
                // A null return means success; the result goes to the handler either way.
                C2SModuleError error = call.call(service, result);
                handler.onComplete(result, error);
            }
        });
        return new C2SModuleError();
    }

    @Override
    protected C2SModuleError SessionInternal(C2SModuleArgument options, C2SModuleCompletionHandler handler) {
        return platform(options, handler, new PlatformCall() {
            @Override
            public C2SModuleError call(String service, C2SModuleArgument result) {
                // A null account means there is no platform session.
                PlatformSns.Account account = PlatformSns.session(service);
                if (account == null) {
                    return fail("not signed in");
                }
                result.put("uid", account.uid);
                result.put("uidSession", account.token);
                return null;
            }
        });
    }

    @Override
    protected C2SModuleError UnregisterInternal(C2SModuleArgument options, C2SModuleCompletionHandler handler) {
        return platform(options, handler, new PlatformCall() {
            @Override
            public C2SModuleError call(String service, C2SModuleArgument result) {
                return PlatformSns.unregister(service) ? null : fail("not signed in");
            }
        });
    }

    @Override
    protected C2SModuleError UserInternal(C2SModuleArgument options, C2SModuleCompletionHandler handler) {
        return platform(options, handler, new PlatformCall() {
            @Override
            public C2SModuleError call(String service, C2SModuleArgument result) {
                PlatformSns.Account account = PlatformSns.session(service);
                if (account == null) {
                    return fail("not signed in");
                }
                result.put("uid", account.uid);
                result.put("nickname", account.nickname);
                // vid comes from the login center's login info, not from the platform.
                result.put("vid", C2SModuleLoginUserInfo.getInstance().getVid());
                return null;
            }
        });
    }

    /** The platform friends, each with its vid from the login center. */
    @Override
    protected C2SModuleError FriendsInternal(C2SModuleArgument options, C2SModuleCompletionHandler handler) {
        return platform(options, handler, new PlatformCall() {
            @Override
            public C2SModuleError call(String service, C2SModuleArgument result) {
                // null means not signed in; an empty list succeeds with no friends and sends no
                // login-center request.
                List<PlatformSns.Account> friends = PlatformSns.friends(service);
                if (friends == null) {
                    return fail("not signed in");
                }
                JSONArray uids = new JSONArray();
                for (PlatformSns.Account friend : friends) {
                    uids.put(friend.uid);
                }
                if (uids.length() > 0) {
                    C2SModuleLoginUserInfo info = C2SModuleLoginUserInfo.getInstance();
                    ResponseGetvidData r = (ResponseGetvidData) send(RequestNetworkCmd.LoginCenter_GetVid,
                            request("vid", info.getVid(), "sessionkey", info.getVidSessionKey(), "platform", service, "uid_list", uids));
                    // Any GetVid failure fails the whole call, so no friends are returned.
                    if (r == null || r.errno != 0 || r.vid_list == null) {
                        return fail(r == null ? "getVid failed" : r.error);
                    }
                    for (int i = 0; i < r.vid_list.length(); i++) {
                        JSONObject pair = r.vid_list.optJSONObject(i);
                        if (pair != null) {
                            // Each answered pair is stored both ways, uid to vid and vid to uid;
                            // entries that aren't objects are skipped.
                            uid2vid.put(pair.optString("uid"), pair.optString("vid"));
                            vid2uid.put(pair.optString("vid"), pair.optString("uid"));
                        }
                    }
                }
                List<C2SModuleArgument> list = new ArrayList<C2SModuleArgument>();
                for (PlatformSns.Account friend : friends) {
                    C2SModuleArgument item = new C2SModuleArgument();
                    item.put("uid", friend.uid);
                    item.put("nickname", friend.nickname);
                    // The vid is looked up in uid2vid after the pairs above are stored.
                    item.put("vid", uid2vid.get(friend.uid));
                    list.add(item);
                }
                result.put("friends", list);
                return null;
            }
        });
    }

    @Override
    protected C2SModuleError MessageInternal(final C2SModuleArgument options, C2SModuleCompletionHandler handler) {
        return platform(options, handler, new PlatformCall() {
            @Override
            public C2SModuleError call(String service, C2SModuleArgument result) {
                // The target uid and the message come from the caller's options; a false from
                // sendMessage becomes an error.
                return PlatformSns.sendMessage(service, options.getString("uid"), options.getString("message")) ? null
                        : fail("message not sent");
            }
        });
    }

    @Override
    protected C2SModuleError PostInternal(final C2SModuleArgument options, C2SModuleCompletionHandler handler) {
        return platform(options, handler, new PlatformCall() {
            @Override
            public C2SModuleError call(String service, C2SModuleArgument result) {
                return PlatformSns.post(service, options.getString("message")) ? null : fail("not posted");
            }
        });
    }

    @Override
    protected C2SModuleError ShowInternal(final C2SModuleArgument options, C2SModuleCompletionHandler handler) {
        return platform(options, handler, new PlatformCall() {
            @Override
            public C2SModuleError call(String service, C2SModuleArgument result) {
                // type is put in the result before show runs, so it is there on failure too.
                result.put("type", options.getString("type"));
                return PlatformSns.show(service, options.getString("type")) ? null : fail("not shown");
            }
        });
    }

    /** Game data is saved per vid, so a login is needed. */
    @Override
    protected C2SModuleError SaveDataInternal(final C2SModuleArgument options, final C2SModuleCompletionHandler handler) {
        // Read on the caller's thread, so the data is saved under the vid current at the call even
        // if the login changes before the thread runs.
        final String vid = C2SModuleLoginUserInfo.getInstance().getVid();
        if (vid == null || options.getString("data") == null) {
            return new C2SModuleError("data and a login are needed", Code.InvalidArg);
        }
        run(new Runnable() {
            @Override
            public void run() {
                // Once saveData returns, the handler gets an empty result and no error.
                PlatformSns.saveData(vid, options.getString("data"));
                handler.onComplete(new C2SModuleArgument(), null);
            }
        });
        return new C2SModuleError();
    }

    @Override
    protected C2SModuleError LoadDataInternal(C2SModuleArgument options, final C2SModuleCompletionHandler handler) {
        final String vid = C2SModuleLoginUserInfo.getInstance().getVid();
        if (vid == null) {
            return new C2SModuleError("a login is needed", Code.InvalidArg);
        }
        run(new Runnable() {
            @Override
            public void run() {
                C2SModuleArgument result = new C2SModuleArgument();
                // data is whatever loadData returns for the vid, and the handler gets no error.
                result.put("data", PlatformSns.loadData(vid));
                handler.onComplete(result, null);
            }
        });
        return new C2SModuleError();
    }
}

/*
 * Stand-in for the BTGame SDK (com.zqhy.sdk): not the real SDK or its service. init checks the app
 * id and key; login signs the device's guest account in (uid, user name, fresh token); pay answers
 * UNPAID (cancelled) unless test code set it to paid; exit asks the player (exit or cancel); the
 * float view's click asks to switch account, which reaches the re-login callback.
 */
package com.zqhy.sdk.platform.btgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.zqhy.sdk.callback.ExitCallBack;
import com.zqhy.sdk.callback.InitCallBack;
import com.zqhy.sdk.callback.LoginCallBack;
import com.zqhy.sdk.callback.PayCallBack;
import com.zqhy.sdk.callback.ReLoginCallBack;
import com.zqhy.sdk.model.PayParams;

import java.util.Random;
import java.util.UUID;

public class BTGameSDKApi {

    private static BTGameSDKApi instance;
    private static boolean paid;
    private boolean inited;
    private String token;
    private ReLoginCallBack reLoginCallBack;

    public static BTGameSDKApi getInstance() {
        if (instance == null) {
            instance = new BTGameSDKApi();
        }
        return instance;
    }

    /** Test code only. */
    public static void setPaid(boolean paid) {
        BTGameSDKApi.paid = paid;
    }

    public void init(Activity activity, final int appId, final String appKey, final InitCallBack callBack) {
        post(new Runnable() {
            @Override
            public void run() {
                inited = appId > 0 && appKey != null && !appKey.isEmpty();
                if (inited) {
                    callBack.onInitSuccess();
                } else {
                    callBack.onInitFailure("bad app id or key");
                }
            }
        });
    }

    public void registerReLoginCallBack(ReLoginCallBack callBack) {
        reLoginCallBack = callBack;
    }

    /** The player asks to switch account (from the float view). */
    public void switchAccount() {
        if (reLoginCallBack != null) {
            reLoginCallBack.onReLogin();
        }
    }

    public void login(Activity activity, final LoginCallBack callBack) {
        SharedPreferences prefs = activity.getSharedPreferences("btgame.guest", 0);
        if (!prefs.contains("uid")) {
            prefs.edit().putString("uid", String.valueOf(100000 + new Random().nextInt(900000))).apply();
        }
        final String uid = prefs.getString("uid", null);
        post(new Runnable() {
            @Override
            public void run() {
                if (!inited) {
                    callBack.onLoginFailure("not initialised");
                    return;
                }
                token = UUID.randomUUID().toString();
                callBack.onLoginSuccess(uid, "bt" + uid, token);
            }
        });
    }

    public void pay(Activity activity, final PayParams params, final PayCallBack callBack) {
        post(new Runnable() {
            @Override
            public void run() {
                if (token == null || !token.equals(params.token) || params.amount <= 0) {
                    callBack.onPayFailure("bad pay params");
                } else if (!paid) {
                    callBack.onPayCancel();
                } else {
                    callBack.onPaySuccess(params.extendsinfo);
                }
            }
        });
    }

    public void exit(Activity activity, final ExitCallBack callBack, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(message == null ? "确定退出游戏？" : message)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onExit();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onCancel();
                    }
                })
                .show();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

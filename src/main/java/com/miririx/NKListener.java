package com.miririx;

import org.json.JSONObject;

/**
 * The game's callbacks. onInit/onLogout: 0 ok, -1 failed. onLogin: 0 with the uuid, token and
 * extra, -1 failed. onPay: 0 paid, 1 cancelled or still paying, -1 failed.
 */
public interface NKListener {

    void onInit(int code, JSONObject data);

    void onLogin(int code, JSONObject data);

    void onLogout(int code, JSONObject data);

    void onPay(int code, JSONObject data);
}

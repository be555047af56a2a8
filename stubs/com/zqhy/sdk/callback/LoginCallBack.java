/*
 * Stand-in for the BTGame SDK's LoginCallBack (com.zqhy.sdk): the called members only.
 */
package com.zqhy.sdk.callback;

public interface LoginCallBack {
    void onLoginSuccess(String uid, String username, String token);

    void onLoginFailure(String msg);

    void onLoginCancel();
}

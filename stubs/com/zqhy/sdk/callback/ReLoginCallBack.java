/*
 * Stand-in for the BTGame SDK's ReLoginCallBack (com.zqhy.sdk): the called members only.
 */
package com.zqhy.sdk.callback;

public interface ReLoginCallBack {
    void onReLogin();
}

/*
 * Stand-in for the BTGame SDK's PayCallBack (com.zqhy.sdk): the called members only.
 */
package com.zqhy.sdk.callback;

public interface PayCallBack {
    void onPaySuccess(String msg);

    void onPayFailure(String msg);

    void onPayCancel();
}

/*
 * Stand-in for the BTGame SDK's InitCallBack (com.zqhy.sdk): the called members only.
 */
package com.zqhy.sdk.callback;

public interface InitCallBack {
    void onInitSuccess();

    void onInitFailure(String msg);
}

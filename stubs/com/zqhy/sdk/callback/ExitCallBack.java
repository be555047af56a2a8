/*
 * Stand-in for the BTGame SDK's ExitCallBack (com.zqhy.sdk): the called members only.
 */
package com.zqhy.sdk.callback;

public interface ExitCallBack {
    void onExit();

    void onContinueGame();

    void onCancel();
}

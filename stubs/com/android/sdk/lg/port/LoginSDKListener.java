/*
 * Stand-in for the HY login SDK's listener (com.android.sdk.lg.port): the called members only.
 */
package com.android.sdk.lg.port;

public interface LoginSDKListener {

    void onLoginCompleted(int stateCode, String message, String hyUserId);

    void onLogoutCompleted(int stateCode, String message, String userId);

    void onBindMobileCompleted(int stateCode);
}

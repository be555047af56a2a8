/*
 * Stand-in for the iapppay SDK's pay callback (com.iapppay.*): the called members only.
 */
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {

    /** resultCode 0 paid (signvalue is the signed result), 2 cancelled, 3 failed. */
    void onPayResult(int resultCode, String signvalue, String resultInfo);
}

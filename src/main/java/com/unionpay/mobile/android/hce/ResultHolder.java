package com.unionpay.mobile.android.hce;

/** Holds the wait for one package's result; an abort ends the wait. */
final class ResultHolder {
    boolean aborted;

    void markAborted() {
        this.aborted = true;
    }
}

package com.unionpay.mobile.android.hce;

/** What the controller knows of one card-service package: its result, and whether it is done or aborted. */
public final class PackageState {
    final String pkgName;
    String result;
    String reserved;
    boolean done;
    boolean aborted;

    PackageState(String pkgName) {
        this.pkgName = pkgName;
    }

    void setResult(String result) {
        this.result = result;
    }

    void setReserved(String reserved) {
        this.reserved = reserved;
    }

    void markDone() {
        this.done = true;
    }

    void markAborted() {
        this.aborted = true;
    }

    @Override
    public String toString() {
        return pkgName + " done=" + done + " aborted=" + aborted + " result=" + result + " reserved=" + reserved;
    }
}

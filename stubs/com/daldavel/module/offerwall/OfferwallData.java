/*
 * Stand-in for the offerwall service's client: keeps the uid its rewards go to.
 */
package com.daldavel.module.offerwall;

public final class OfferwallData {

    private static volatile String uid = null;

    private OfferwallData() {
    }

    public static void setUID(String uid) {
        OfferwallData.uid = uid;
    }
}

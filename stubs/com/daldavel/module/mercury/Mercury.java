/*
 * Stand-in for the Mercury analytics service's client: keeps the uid its events are tagged with.
 */
package com.daldavel.module.mercury;

public final class Mercury {

    private static volatile String uid = null;

    private Mercury() {
    }

    public static void setUid(String uid) {
        Mercury.uid = uid;
    }
}

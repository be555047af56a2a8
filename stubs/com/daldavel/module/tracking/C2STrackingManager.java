/*
 * Stand-in for the tracking (install attribution) library: made with the app's key, keeps the vid
 * its events are tagged with.
 */
package com.daldavel.module.tracking;

public final class C2STrackingManager {

    private static volatile String vid = null;
    private final String appKey;

    public C2STrackingManager(String appKey) {
        this.appKey = appKey;
    }

    public static void SetVid(String vid) {
        C2STrackingManager.vid = vid;
    }
}

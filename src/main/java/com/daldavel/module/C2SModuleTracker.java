package com.daldavel.module;

import com.daldavel.module.tracking.C2STrackingManager;

/** The tracking part, made when Initialize gets a Tracking section. */
public class C2SModuleTracker {

    public C2STrackingManager libTracking = null;

    public C2SModuleTracker(C2SModuleArgument arg) {
        libTracking = new C2STrackingManager(arg.getString("appKey"));
    }

    /** After a logout, events are no longer tied to the vid. */
    public void reset() {
        C2STrackingManager.SetVid(null);
    }
}

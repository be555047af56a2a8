/*
 * Base class for the module's parts and the static hub they share: one static slot per part, a
 * shared Gson, a weak reference to the current Activity and one completion-handler list. Each
 * static onActivity call fans a lifecycle event out to the parts created so far, calling the
 * matching hook, which is empty unless a part overrides it. Only the social, sns and hiveiap slots
 * receive events; the other slots are held but never notified.
 */
package com.daldavel.module;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the module's parts. It holds the parts and settings they share, and the game's Activity
 * hands its lifecycle to them through the static onActivity* calls below.
 */
public class C2SModule {

    protected static C2SModuleSns sns = null;
    protected static C2SModuleSocial social = null;
    protected static C2SModulePush push = null;
    protected static C2SModuleTracker tracking = null;
    protected static C2SModuleInapp inapp = null;
    protected static C2SModuleHiveIAP hiveiap = null;
    protected static C2SModulePromotion promotion = null;
    protected static C2SModuleEngagement engagement = null;

    protected static C2SModuleResultDelegate delegate = null;
    protected static Gson gson = new Gson();
    /**
     * The reference starts empty, so get returns null until an Activity is stored, and it does not
     * keep a finished Activity alive.
     */
    protected static WeakReference<Activity> weakActivity = new WeakReference<Activity>(null);
    /**
     * This is a single final list shared by every part.
     */
    protected static final C2SModuleCompletionHandlerList completionHandlerList = new C2SModuleCompletionHandlerList();

    /**
     * The hooks are empty so that a part overrides only the events it needs.
     */
    public void onResumeInternal() {
    }

    public void onPauseInternal() {
    }

    public void onStartInternal() {
    }

    public void onStopInternal() {
    }

    public void onRestartInternal() {
    }

    public void onDestroyInternal() {
    }

    public void onActivityResultInternal(int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChangedInternal(boolean hasFocus) {
    }

    public void onNewIntentInternal(Intent intent) {
    }

    /**
     * This hook has no Internal suffix; onActivityPermissionsResult is the call that reaches it.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** The parts created so far that take the Activity's lifecycle (the social, sns and IAP parts). */
    private static List<C2SModule> modules() {
        // A new list is built for each event, so a part created between two events is reached by
        // the second one.
        List<C2SModule> modules = new ArrayList<C2SModule>();
        // Parts are called in the fixed order social, sns, hiveiap, and empty slots are skipped,
        // so an event before any part exists does nothing.
        for (C2SModule part : new C2SModule[] {social, sns, hiveiap}) {
            if (part != null) modules.add(part);
        }
        return modules;
    }

    public static void onActivityResumed() {
        for (C2SModule m : modules()) m.onResumeInternal();
    }

    public static void onActivityPaused() {
        for (C2SModule m : modules()) m.onPauseInternal();
    }

    public static void onActivityStarted() {
        for (C2SModule m : modules()) m.onStartInternal();
    }

    public static void onActivityStopped() {
        for (C2SModule m : modules()) m.onStopInternal();
    }

    public static void onActivityRestarted() {
        for (C2SModule m : modules()) m.onRestartInternal();
    }

    public static void onActivityDestroyed() {
        for (C2SModule m : modules()) m.onDestroyInternal();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (C2SModule m : modules()) m.onActivityResultInternal(requestCode, resultCode, data);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        for (C2SModule m : modules()) m.onWindowFocusChangedInternal(hasFocus);
    }

    public static void onNewIntent(Intent intent) {
        for (C2SModule m : modules()) m.onNewIntentInternal(intent);
    }

    public static void onActivityPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (C2SModule m : modules()) m.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

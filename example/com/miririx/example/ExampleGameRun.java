package com.miririx.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.daldavel.appinfo.ApplicationContextProvider;
import com.daldavel.module.hiveiap.lebi.LebiChargeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;

/** Starts the example game on the Android host (Robolectric) with the stand-ins up. */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        StandIns.start();
        // Android creates the manifest's content providers as the app starts; Robolectric does not.
        Robolectric.buildContentProvider(ApplicationContextProvider.Initializer.class).create();
        Robolectric.buildActivity(ExampleGame.class).setup();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 3000 && (i < 150 || ExampleGame.flows.get() > 0); i++) { // replies from worker threads reach the UI thread
            ShadowLooper.idleMainLooper();
            Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) { // Android's part: start the SDK Activity the app asked for
                Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup();
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof LebiChargeDialog && dialog.isShowing()) {
                    System.out.println("[example] the player cancels the Lebi charge dialog");
                    dialog.cancel();
                }
            }
            Thread.sleep(20);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                ShadowAlertDialog shown = Shadows.shadowOf((AlertDialog) dialog);
                System.out.println("[example] dialog " + shown.getTitle() + ": " + shown.getMessage());
            }
        }
    }
}

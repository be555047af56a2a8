package com.miririx.example;

import android.app.AlertDialog;

import com.daldavel.appinfo.ApplicationContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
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
        for (int i = 0; i < 30; i++) { // replies from worker threads reach the UI thread
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("[example] dialog " + Shadows.shadowOf(dialog).getTitle() + ": " + Shadows.shadowOf(dialog).getMessage());
        }
    }
}

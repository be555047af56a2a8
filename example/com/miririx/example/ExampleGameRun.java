package com.miririx.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;

/** Starts the example game on the Android host (Robolectric) with the stand-ins up. */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        StandIns.start();
        Robolectric.buildActivity(ExampleGame.class).setup();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 3000 && ExampleGame.flows.get() > 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}

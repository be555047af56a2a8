/*
 * Robolectric checks of the app's start-up. The manifest's application is a GameApplication whose
 * base context leads back to that same application. Its resources resolve a drawable named
 * hive_logo to a nonzero id with a real width.
 */
package com.android.sdk.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {

    @Test
    public void manifestApplicationStartsWithItsBaseContext() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GameApplication);
        assertEquals(app, ((GameApplication) app).getBaseContext().getApplicationContext());
    }

    @Test
    public void resourceApkServesDrawablesByName() {
        Context app = RuntimeEnvironment.getApplication();
        // getIdentifier returns 0 when no resource matches the name, type and package, so the next
        // assertion catches a missing drawable.
        int id = app.getResources().getIdentifier("hive_logo", "drawable", app.getPackageName());
        assertNotEquals(0, id);
        assertTrue(app.getResources().getDrawable(id, null).getIntrinsicWidth() > 0);
    }
}

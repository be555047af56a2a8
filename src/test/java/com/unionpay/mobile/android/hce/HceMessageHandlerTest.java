/*
 * Tests HceController's message handler by posting messages straight to it and running
 * Robolectric's main looper. The listener's recorded updates, packageStates and resultHolders show
 * the effect of each code: 2001 sets up the packages "a" and "b", 2002 reports one package, 2003
 * stores a result bundle and 2006 aborts one package.
 */
package com.unionpay.mobile.android.hce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HceMessageHandlerTest {
    final List<String> updates = new ArrayList<>();
    /**
     * Each listener call is stored as "pkg:state", so updates.size() counts the reports and
     * updates.get(n) is the nth report.
     */
    final HceController hce = new HceController((pkg, state) -> updates.add(pkg + ":" + state), "a", "b");

    void send(int what, Object obj) {
        hce.handler.obtainMessage(what, obj).sendToTarget();
        // Idling the main looper runs the queued message, so the handler has acted before send
        // returns and the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void result(String pkg, boolean success) {
        // Builds the bundle that a 2003 message carries. Result and reserved come from the package
        // name, so "a" gives "r-a" and "x-a", and the asserts can tell which package's data was
        // stored.
        Bundle b = new Bundle();
        b.putString("pkgName", pkg);
        b.putBoolean("success", success);
        b.putString("result", "r-" + pkg);
        b.putString("reserved", "x-" + pkg);
        send(2003, b);
    }

    @Test
    public void initRegistersEachPackageAndTellsIt() {
        send(2001, null);
        assertEquals(2, updates.size());
        assertFalse(hce.packageStates.get("b").done);
        assertFalse(hce.resultHolders.get("a").aborted);
    }

    @Test
    public void packageUpdateTellsItsState() {
        send(2001, null);
        send(2002, "b");
        // The two reports from 2001 come first, so index 2 is the report from the 2002 message.
        assertEquals("b:" + hce.packageStates.get("b"), updates.get(2));
    }

    @Test
    public void successfulResultIsStoredAndDone() {
        send(2001, null);
        result("a", true);
        PackageState s = hce.packageStates.get("a");
        assertTrue(s.done);
        assertEquals("r-a", s.result);
        assertEquals("x-a", s.reserved);
        // Two reports from 2001 plus one from the result makes 3.
        assertEquals(3, updates.size());
    }

    @Test
    public void failedResultIsDoneWithNothingStored() {
        send(2001, null);
        result("a", false);
        PackageState s = hce.packageStates.get("a");
        assertTrue(s.done);
        assertNull(s.result);
        assertNull(s.reserved);
    }

    @Test
    public void resultForUnknownPackageMakesNewState() {
        // No 2001 is sent first, so the first update is the one this result makes for "c".
        result("c", true);
        assertEquals("r-c", hce.packageStates.get("c").result);
        assertTrue(updates.get(0).startsWith("c:c done=true"));
    }

    @Test
    public void abortMarksBoth() {
        send(2001, null);
        send(2006, "b");
        assertTrue(hce.packageStates.get("b").aborted);
        assertTrue(hce.resultHolders.get("b").aborted);
        assertFalse(hce.packageStates.get("a").aborted);
    }
}

/*
 * Collects every asynchronous module result in one blocking queue, whether it arrives through a
 * per-call completion handler or through the common result delegate, so tests can take results one
 * at a time. start() wires a new instance as the delegate. next() runs the main looper until an
 * entry arrives and copies it into api, arg and error, and none() checks that nothing arrived.
 * Handler entries carry a null api, so a test can tell which path a result took by looking at api.
 */
package com.daldavel.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;


import com.daldavel.appinfo.ApplicationContextProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

/** Results of module calls as they arrive (from handlers and the delegate), for the tests. */
class C2SModuleTestSupport implements C2SModuleCompletionHandler, C2SModuleResultDelegate {

    /**
     * Entries are {api, arg, error}; LinkedBlockingQueue lets callbacks add from any thread while
     * next() polls with a timeout.
     */
    final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
    C2SModuleApi api;
    C2SModuleArgument arg;
    C2SModuleError error;

    /** Starts the stand-ins and a game Activity, set as the module's main Activity and delegate. */
    static C2SModuleTestSupport start() throws Exception {
        StandIns.start();
        // Creates ApplicationContextProvider.Initializer as a content provider before the game
        // Activity is built.
        Robolectric.buildContentProvider(ApplicationContextProvider.Initializer.class).create();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        C2SModuleSocial.SetMainActivity(activity);
        C2SModuleTestSupport support = new C2SModuleTestSupport();
        C2SModuleSocial.SetCommonResultDelegate(support);
        return support;
    }

    /** Initializes the module once per sandbox. */
    void initialize() throws Exception {
        // Checks the static module state, so repeated calls within one sandbox do not send a
        // second Initialize.
        if (C2SModule.social == null || C2SModule.social.initStatus != C2SModuleSocial.C2SModuleSocialInitStatus.Initted) {
            accepted(C2SModuleSocial.Initialize("{\"Sns\":{\"gameId\":\"g1\"}}", this));
            assertNull(next().error);
        }
    }

    @Override
    public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
        results.add(new Object[] {null, arg, error});
    }

    @Override
    public void C2SModuleResult(C2SModuleApi api, C2SModuleArgument arg, C2SModuleError error) {
        results.add(new Object[] {api, arg, error});
    }

    static void accepted(C2SModuleError error) {
        // Uses the error's string form as the assert message, so a refusal shows its details on
        // failure.
        assertEquals(String.valueOf(error), C2SModuleError.Code.Success, error.getCode());
    }

    /** Waits for the next result, running the main looper and agreeing to any popup meanwhile. */
    C2SModuleTestSupport next() throws Exception {
        // Makes at most 500 rounds with a 20 ms poll each, about ten seconds, before failing with
        // "no result".
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Clicks the positive button of any showing alert, so flows that wait for a user's
            // agreement can finish without a person.
            if (dialog != null && dialog.isShowing() && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            Object[] result = results.poll(20, TimeUnit.MILLISECONDS);
            if (result != null) {
                api = (C2SModuleApi) result[0];
                arg = (C2SModuleArgument) result[1];
                error = (C2SModuleError) result[2];
                return this;
            }
        }
        fail("no result");
        return this;
    }

    /** Runs the main looper a little; nothing may arrive meanwhile. */
    void none() throws Exception {
        // Ten rounds of idling and 20 ms sleeps, about 200 ms, give late callbacks a chance to
        // show up before the queue must still be empty.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(0, results.size());
    }
}

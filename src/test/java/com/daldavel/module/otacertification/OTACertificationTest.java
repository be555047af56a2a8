/*
 * Checks that OTACertification's login dialog stays open and stores no id when the server refuses
 * the login or replies with an errno that is not a number. start() shows OTAView as a dialog; the
 * test fills in the id and password fields and clicks login. awaitDialog then waits for a newer
 * AlertDialog and checks its title against getDialogTitle with 1 or 6.
 */
package com.daldavel.module.otacertification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInHttp;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class OTACertificationTest {

    @Test
    public void serverRefusalKeepsTheGateClosed() throws Exception {
        StandIns.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Idling the main looper after start() lets the OTAView dialog appear as the latest
        // dialog.
        OTACertification.getInstance().start(activity);
        shadowOf(Looper.getMainLooper()).idle();
        OTAView view = (OTAView) ShadowDialog.getLatestDialog();

        ((EditText) view.findViewById(OTAView.ID_TEXT_INPUT_ID)).setText("tester");
        ((EditText) view.findViewById(OTAView.ID_TEXT_INPUT_PW)).setText("secret");
        view.findViewById(OTAView.ID_LOGIN_BTN).performClick();
        AlertDialog refusal = awaitDialog(null);
        assertNotNull(refusal);
        // The refusal's title must equal getDialogTitle(1), and its message must contain the
        // entered id.
        assertEquals(OTACertification.getInstance().getDialogTitle(1), shadowOf(refusal).getTitle().toString());
        assertTrue(shadowOf(refusal).getMessage().toString().contains("tester"));
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isShowing());
        // No id is saved in the ota_name preferences after a refusal.
        assertEquals("", activity.getSharedPreferences("ota_name", Activity.MODE_PRIVATE).getString("id", ""));

        // a reply whose errno is no number does not pass either
        StandInHttp.route("ota.example", (exchange, path, body) ->
                StandInHttp.reply(exchange, 200, "{\"errno\":\"ok\",\"error\":\"\"}".getBytes("UTF-8")));
        view.findViewById(OTAView.ID_LOGIN_BTN).performClick();
        // The refusal is passed in so that the old dialog is not taken for the new one.
        AlertDialog failed = awaitDialog(refusal);
        assertEquals(OTACertification.getInstance().getDialogTitle(6), shadowOf(failed).getTitle().toString());
        assertEquals("", activity.getSharedPreferences("ota_name", Activity.MODE_PRIVATE).getString("id", ""));
    }

    private static AlertDialog awaitDialog(AlertDialog previous) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, and returns null if no new
        // AlertDialog shows.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != previous) {
                return dialog;
            }
        }
        return null;
    }
}

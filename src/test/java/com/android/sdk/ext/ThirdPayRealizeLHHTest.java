/*
 * Drives the NK SDK through NKGameHarness with the app's HY_CHANNEL meta-data set to LHH. Each
 * test calls init first, then login, pay, quit or the lifecycle calls. It checks the float view in
 * the window manager, the dialogs shown and the callback strings the harness records. Paid state
 * is switched on by setPaid, on BTGameSDKApi and on HYBackend.
 */
package com.android.sdk.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.sdk.port.PlatformInfoStore;
import com.android.sdk.port.RoleBean;
import com.android.sdk.port.SDKPay;
import com.miririx.NKGameHarness;
import com.miririx.NKPayInfo;
import com.zqhy.sdk.platform.btgame.BTGameSDKApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.HYBackend;

/** The NK SDK's jobs on HY channel LHH (the BTGame SDK), as a game calls them. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPayRealizeLHHTest extends NKGameHarness {

    @Before
    public void onChannelLHH() {
        // The meta-data has to be in place before PlatformInfoStore.init below reads it; calling
        // init first would leave the store without the LHH channel.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("HY_CHANNEL", "LHH");
        PlatformInfoStore.init(game);
    }

    /** The float view in the app's window manager, else null. */
    View floatView() {
        // The float view is taken as the first TextView among the views added to the app's window
        // manager. Once onDestroy removes it, the loop finds none and returns null.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof TextView) {
                return view;
            }
        }
        return null;
    }

    void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs what the click posted, so the assertions after a click see
        // its effects.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void initShowsTheFloatViewAndTheReloginDialogExitsTheGame() throws Exception {
        init();
        assertEquals(View.VISIBLE, floatView().getVisibility());
        floatView().performClick();
        AlertDialog relogin = ShadowAlertDialog.getLatestAlertDialog();
        // The relogin dialog can't be cancelled, so its positive button is the only way out. That
        // button finishes the activity and kills the process.
        assertFalse(shadowOf(relogin).isCancelable());
        click(relogin, AlertDialog.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void loginMapsTheBTGameUserToAnHyAccount() throws Exception {
        init();
        assertTrue(login().getString("uuid").startsWith("hy"));
    }

    @Test
    public void logoutHidesTheFloatViewAndReachesOnLogout() throws Exception {
        init();
        login();
        sdk.logout();
        assertEquals("onLogout 0 {}", await("onLogout", 1));
        assertEquals(View.GONE, floatView().getVisibility());
    }

    @Test
    public void payIsCancelledUnlessPaidAndThenConfirmedByTheHyServer() throws Exception {
        init();
        login();
        // Before anything is marked paid, the pay callback reports code 1. Once both BTGameSDKApi
        // and HYBackend are marked paid, the same order reports 0.
        assertEquals("onPay 1 {}", pay(new NKPayInfo("p1", "Gems", 600, "x")));
        setPaid(BTGameSDKApi.class, true);
        setPaid(HYBackend.class, true);
        assertEquals("onPay 0 {}", pay(new NKPayInfo("p1", "Gems", 600, "x")));
    }

    @Test
    public void quitAsksBTGameAndExitsOnlyOnExit() throws Exception {
        init();
        sdk.quit();
        // The negative button of the quit dialog keeps the game running.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());
        // Collects exitGame result codes. The first exit dialog is dismissed with the negative
        // button and adds 1; the second is accepted with the positive button and adds 0. That
        // gives "[1, 0]" and a finishing activity.
        List<Integer> codes = new CopyOnWriteArrayList<>();
        SDKPay.getInstance(game).exitGame(game, new RoleBean(), codes::add);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        SDKPay.getInstance(game).exitGame(game, new RoleBean(), codes::add);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("[1, 0]", codes.toString());
        assertTrue(game.isFinishing());
    }

    @Test
    public void floatViewFollowsResumeStopAndDestroy() throws Exception {
        init();
        // Pause plus stop hides the float view (GONE). Restart plus resume shows it again. Destroy
        // takes it out of the window manager, so floatView returns null.
        sdk.onPause();
        sdk.onStop();
        assertEquals(View.GONE, floatView().getVisibility());
        sdk.onRestart();
        sdk.onResume();
        assertEquals(View.VISIBLE, floatView().getVisibility());
        sdk.onDestroy();
        assertNull(floatView());
    }
}

/*
 * Runs the NK SDK the way a game calls it, through the inherited NKGameHarness, with SDKHongYan as
 * the configured implementation. It covers init, login, logout and account switch, paying, role
 * reports, quitting, lifecycle hooks and config defaults. Callback reports are read back as
 * strings made of a name, a code and a JSON object, such as "onPay 1 {}". A calls count of one
 * after init shows nothing further was reported. The paid flags on IAppPay and HYBackend, routes
 * set through StandInHttp and the AB_PUBLIC_KEY metadata decide the outcomes.
 */
package com.miririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Base64;

import com.android.sdk.port.PlatformInfoStore;
import com.android.sdk.port.RoleBean;
import com.android.sdk.port.SDKPay;
import com.iapppay.sdk.main.IAppPay;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.HYBackend;
import standin.StandInHttp;

/** The NK SDK's jobs as a game calls them, on HY channel AB, with the stand-ins up. */
@RunWith(RobolectricTestRunner.class)
public class NKBaseSDKTest extends NKGameHarness {

    @Test
    public void initLoadsTheConfiguredSdkAndReportsOnInit() throws Exception {
        init();
        assertTrue(NKBaseSDK.getInstance() instanceof SDKHongYan);
        assertTrue(sdk.isSDKInit());
    }

    @Test
    public void loginConvertsTheHyAccountToAnNkSession() throws Exception {
        init();
        JSONObject login = login();
        assertTrue(login.getString("uuid").startsWith("hy"));
        assertEquals(login.getString("uuid"), NKDataCenter.getInstance().getStringData("uuid"));
        assertEquals(login.getString("token"), NKDataCenter.getInstance().getStringData("token"));
        assertFalse(login.getJSONObject("extra").getString("uuid").isEmpty());
        assertTrue(sdk.isUserLogged());
    }

    @Test
    public void aTokenThePlatformRefusesEndsTheLoginWithMinusOne() throws Exception {
        init();
        // Replaces the hy.example reply with one whose token is "expired", so the platform refuses
        // it and the login ends with -1 and no session.
        StandInHttp.route("hy.example", (exchange, path, body) -> StandInHttp.reply(exchange, 200,
                "{\"code\":0,\"uuid\":\"hy1\",\"token\":\"expired\"}".getBytes("UTF-8")));
        sdk.login("1", "line1");
        assertEquals("onLogin -1 {}", await("onLogin", 1));
        assertFalse(sdk.isUserLogged());
    }

    @Test
    public void logoutClearsTheSessionAndSwitchAccountLogsInAgain() throws Exception {
        init();
        login();
        sdk.logout();
        // logout empties uuid and token in NKDataCenter right away, before onLogout is awaited.
        assertEquals("", NKDataCenter.getInstance().getStringData("uuid"));
        assertEquals("", NKDataCenter.getInstance().getStringData("token"));
        assertFalse(sdk.isUserLogged());
        assertEquals("onLogout 0 {}", await("onLogout", 1));
        sdk.switchAccount("2", "line2");
        // switchAccount reports a second onLogout, then a second onLogin, and adopts the new line
        // id "2".
        assertTrue(await("onLogout", 2).startsWith("onLogout 0"));
        assertTrue(await("onLogin", 2).startsWith("onLogin 0"));
        assertEquals("2", sdk.getLineID());
    }

    @Test
    public void paidOrderReachesOnPayZero() throws Exception {
        init();
        login();
        // Both flags must be set for onPay 0, and the order then carries an id starting with NK.
        setPaid(IAppPay.class, true);
        setPaid(HYBackend.class, true);
        NKPayInfo order = new NKPayInfo("p1", "Gems", 600, "x");
        assertEquals("onPay 0 {}", pay(order));
        assertTrue(order.getOrderID().startsWith("NK"));
    }

    @Test
    public void payCodesMapCancelledOrPendingToOneAndFailureToMinusOne() throws Exception {
        init();
        login();
        // With neither flag set the result is 1, and with only IAppPay paid it is still 1.
        assertEquals("onPay 1 {}", pay(new NKPayInfo("p1", "Gems", 600, "x")));
        setPaid(IAppPay.class, true);
        assertEquals("onPay 1 {}", pay(new NKPayInfo("p1", "Gems", 600, "x")));
        setPaid(HYBackend.class, true);
        // a pay result signed by another key than the AB channel's public key
        KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
        keys.initialize(1024);
        String otherKey = Base64.encodeToString(keys.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("AB_PUBLIC_KEY", otherKey);
        PlatformInfoStore.init(game);
        assertEquals("onPay -1 {}", pay(new NKPayInfo("p1", "Gems", 600, "x")));
    }

    @Test
    public void payWithoutLoginAlertsAndMakesNoOrder() throws Exception {
        init();
        NKPayInfo order = new NKPayInfo("p1", "Gems", 600, "x");
        sdk.pay(order);
        ShadowLooper.idleMainLooper();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The alert text is compared as it stands; half a second later there is still no order id
        // and no call beyond the one from init.
        assertEquals("必须登录才能支付", shadowOf(alert).getMessage().toString());
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(order.getOrderID());
        assertEquals(1, calls.size());
    }

    @Test
    public void roleCallsStoreTheRoleAndReportItToTheHyServer() throws Exception {
        init();
        login();
        int reports = HYBackend.roleReports().size();
        sdk.createRole("r1", "Hero", "1", "1", "line1", "0", 123L);
        assertEquals("r1", NKDataCenter.getInstance().getStringData("roleID"));
        sdk.roleLoggedIn("r1", "Hero", "1", "1", "line1", "0", 123L);
        // Waits up to 500 rounds of 20 ms for two new reports, from createRole and roleLoggedIn;
        // the second of them must name the role and a guest user id.
        for (int i = 0; i < 500 && HYBackend.roleReports().size() < reports + 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        String entered = HYBackend.roleReports().get(reports + 1);
        assertTrue(entered, entered.contains("\"roleName\":\"Hero\"") && entered.contains("\"userid\":\"guest"));
        sdk.roleLevelup("r1", "Hero", "2", "1", "line1", "0", 123L);
        // roleLevelup stores the new level "2", and selectLine switches the line id to "3".
        assertEquals("2", NKDataCenter.getInstance().getStringData("roleLevel"));
        sdk.selectLine("3", "line3");
        assertEquals("3", sdk.getLineID());
    }

    @Test
    public void quitAsksToConfirmAndExitsOnlyOnConfirm() throws Exception {
        init();
        sdk.quit();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        // The negative button closes the dialog without finishing the game.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(confirm.isShowing() || game.isFinishing());
        List<Integer> codes = new CopyOnWriteArrayList<>();
        // SDKPay's exitGame shows its own confirmation; the positive button passes code 0 to the
        // callback.
        SDKPay.getInstance(game).exitGame(game, new RoleBean(), codes::add);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[0]", codes.toString());
    }

    @Test
    public void lifecycleHooksRunBeforeAndAfterInit() throws Exception {
        // Hooks called before init must not fail; after init, only the single recorded call
        // remains.
        sdk.onCreate();
        sdk.onPause();
        sdk.onResume();
        sdk.onStop();
        init();
        sdk.onPause();
        sdk.onResume();
        sdk.onRestart();
        sdk.onNewIntent(new Intent());
        sdk.onStop();
        sdk.onDestroy();
        assertEquals(1, calls.size());
    }

    @Test
    public void configAndDataCenterDefaults() throws Exception {
        init();
        NKConfig config = NKConfig.getInstatnce();
        // The defaults: pay port 50062, login port 0, an empty login host and ImplSDK 0.
        // NKDataCenter answers missing keys with "", -1 or the given default.
        assertEquals("com.miririx.SDKHongYan", config.getImplSDKClassName());
        assertEquals(50062, config.getPayPort());
        assertEquals(0, config.getLoginPort());
        assertEquals("", config.getLoginHost());
        assertEquals(0, config.getConfigIntValue("ImplSDK"));
        NKDataCenter data = NKDataCenter.getInstance();
        assertEquals("", data.getStringData("none"));
        assertEquals(-1, data.getIntData("none"));
        assertTrue(data.getBooleanData("none", true));

        // an empty log asset leaves the log level at ERROR and the config is still read
        File apk = File.createTempFile("assets", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/log"));
            zip.putNextEntry(new ZipEntry("assets/config.properties"));
            zip.write("PayPort=1".getBytes("UTF-8"));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // Only getAssets is overridden, so config.init reads the temporary zip while everything
        // else goes to the game; PayPort then becomes 1.
        config.init(new ContextWrapper(game) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        }, "config.properties");
        assertEquals(1, config.getPayPort());
    }
}

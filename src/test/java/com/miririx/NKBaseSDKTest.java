package com.miririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;

import com.android.sdk.port.PlatformInfoStore;
import com.android.sdk.port.RoleBean;
import com.android.sdk.port.SDKPay;
import com.iapppay.sdk.main.IAppPay;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPairGenerator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.HYBackend;
import standin.StandIns;

/** The NK SDK's jobs as a game calls them, on HY channel AB, with the stand-ins up. */
@RunWith(RobolectricTestRunner.class)
public class NKBaseSDKTest {

    final List<String> calls = new CopyOnWriteArrayList<>();
    Activity game;
    NKBaseSDK sdk;

    final NKListener listener = new NKListener() {
        public void onInit(int code, JSONObject data) { calls.add("onInit " + code + " " + data); }
        public void onLogin(int code, JSONObject data) { calls.add("onLogin " + code + " " + data); }
        public void onLogout(int code, JSONObject data) { calls.add("onLogout " + code + " " + data); }
        public void onPay(int code, JSONObject data) { calls.add("onPay " + code + " " + data); }
    };

    /** A fresh process: the singletons a sandbox keeps between tests are dropped. */
    static void freshProcess() throws Exception {
        for (String[] f : new String[][]{{"com.miririx.NKBaseSDK", "mInstance"},
                {"com.android.sdk.port.SDKPay", "instance"}, {"com.android.sdk.ext.ThirdPayRealize_AB", "instance"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        freshProcess();
        IAppPay.setPaid(false);
        HYBackend.setPaid(false);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        NKBaseSDK.createInstance(game);
        sdk = NKBaseSDK.getInstance();
    }

    void init() {
        sdk.init(game, "1", "game", false, listener);
        assertEquals("onInit 0 {}", calls.get(0));
    }

    /** Runs the main looper until a callback starting with the prefix has come, and returns it. */
    String await(String prefix, int nth) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            int seen = 0;
            for (String call : calls) {
                if (call.startsWith(prefix) && ++seen == nth) {
                    return call;
                }
            }
        }
        throw new AssertionError("no " + prefix + " in " + calls);
    }

    JSONObject login() throws Exception {
        sdk.login("1", "line1");
        String call = await("onLogin", 1);
        assertTrue(call, call.startsWith("onLogin 0 "));
        return new JSONObject(call.substring("onLogin 0 ".length()));
    }

    String pay(NKPayInfo order) throws Exception {
        int before = calls.size();
        sdk.pay(order);
        for (int i = 0; i < 500 && calls.size() == before; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return calls.get(calls.size() - 1);
    }

    @Test
    public void initLoadsTheConfiguredSdkAndReportsOnInit() {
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
    public void logoutClearsTheSessionAndSwitchAccountLogsInAgain() throws Exception {
        init();
        login();
        sdk.logout();
        assertEquals("", NKDataCenter.getInstance().getStringData("uuid"));
        assertEquals("", NKDataCenter.getInstance().getStringData("token"));
        assertFalse(sdk.isUserLogged());
        assertEquals("onLogout 0 {}", await("onLogout", 1));
        sdk.switchAccount("2", "line2");
        assertTrue(await("onLogout", 2).startsWith("onLogout 0"));
        assertTrue(await("onLogin", 2).startsWith("onLogin 0"));
        assertEquals("2", sdk.getLineID());
    }

    @Test
    public void paidOrderReachesOnPayZero() throws Exception {
        init();
        login();
        IAppPay.setPaid(true);
        HYBackend.setPaid(true);
        NKPayInfo order = new NKPayInfo("p1", "Gems", 600, "x");
        assertEquals("onPay 0 {}", pay(order));
        assertTrue(order.getOrderID().startsWith("NK"));
    }

    @Test
    public void payCodesMapCancelledOrPendingToOneAndFailureToMinusOne() throws Exception {
        init();
        login();
        assertEquals("onPay 1 {}", pay(new NKPayInfo("p1", "Gems", 600, "x")));
        IAppPay.setPaid(true);
        assertEquals("onPay 1 {}", pay(new NKPayInfo("p1", "Gems", 600, "x")));
        HYBackend.setPaid(true);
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
        for (int i = 0; i < 500 && HYBackend.roleReports().size() < reports + 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        String entered = HYBackend.roleReports().get(reports + 1);
        assertTrue(entered, entered.contains("\"roleName\":\"Hero\"") && entered.contains("\"userid\":\"guest"));
        sdk.roleLevelup("r1", "Hero", "2", "1", "line1", "0", 123L);
        assertEquals("2", NKDataCenter.getInstance().getStringData("roleLevel"));
        sdk.selectLine("3", "line3");
        assertEquals("3", sdk.getLineID());
    }

    @Test
    public void quitAsksToConfirmAndExitsOnlyOnConfirm() {
        init();
        sdk.quit();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(confirm.isShowing() || game.isFinishing());
        List<Integer> codes = new CopyOnWriteArrayList<>();
        SDKPay.getInstance(game).exitGame(game, new RoleBean(), codes::add);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[0]", codes.toString());
    }

    @Test
    public void lifecycleHooksRunBeforeAndAfterInit() {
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
    public void configAndDataCenterDefaults() {
        init();
        NKConfig config = NKConfig.getInstatnce();
        assertEquals("com.miririx.SDKHongYan", config.getImplSDKClassName());
        assertEquals(50062, config.getPayPort());
        assertEquals(0, config.getLoginPort());
        assertEquals("", config.getLoginHost());
        assertEquals(0, config.getConfigIntValue("ImplSDK"));
        NKDataCenter data = NKDataCenter.getInstance();
        assertEquals("", data.getStringData("none"));
        assertEquals(-1, data.getIntData("none"));
        assertTrue(data.getBooleanData("none", true));
    }
}

package com.miririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.iapppay.sdk.main.IAppPay;
import com.zqhy.sdk.platform.btgame.BTGameSDKApi;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.HYBackend;
import standin.StandIns;

/** A game that calls the NK SDK as the host does, with the stand-ins up; it records each callback. */
public abstract class NKGameHarness {

    protected final List<String> calls = new CopyOnWriteArrayList<>();
    protected Activity game;
    protected NKBaseSDK sdk;

    protected final NKListener listener = new NKListener() {
        public void onInit(int code, JSONObject data) { calls.add("onInit " + code + " " + data); }
        public void onLogin(int code, JSONObject data) { calls.add("onLogin " + code + " " + data); }
        public void onLogout(int code, JSONObject data) { calls.add("onLogout " + code + " " + data); }
        public void onPay(int code, JSONObject data) { calls.add("onPay " + code + " " + data); }
    };

    /** A fresh process: the singletons a sandbox keeps between tests are dropped. */
    @Before
    public void setUp() throws Exception {
        StandIns.start();
        for (String[] f : new String[][]{{"com.miririx.NKBaseSDK", "mInstance"}, {"com.android.sdk.port.SDKPay", "instance"},
                {"com.android.sdk.ext.ThirdPayRealize_AB", "instance"}, {"com.android.sdk.ext.ThirdPayRealize_LHH", "instance"},
                {"com.zqhy.sdk.platform.btgame.BTGameSDKApi", "instance"}, {"com.zqhy.sdk.ui.FloatViewManager", "instance"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        IAppPay.setPaid(false);
        BTGameSDKApi.setPaid(false);
        HYBackend.setPaid(false);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        NKBaseSDK.createInstance(game);
        sdk = NKBaseSDK.getInstance();
    }

    protected void init() throws Exception {
        sdk.init(game, "1", "game", false, listener);
        assertEquals("onInit 0 {}", await("onInit", 1));
    }

    /** Runs the main looper until the nth callback starting with the prefix has come, and returns it. */
    protected String await(String prefix, int nth) throws Exception {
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

    protected JSONObject login() throws Exception {
        sdk.login("1", "line1");
        String call = await("onLogin", 1);
        assertTrue(call, call.startsWith("onLogin 0 "));
        return new JSONObject(call.substring("onLogin 0 ".length()));
    }

    /** Pays and returns the onPay callback. */
    protected String pay(NKPayInfo order) throws Exception {
        int before = (int) calls.stream().filter(c -> c.startsWith("onPay")).count();
        sdk.pay(order);
        return await("onPay", before + 1);
    }
}

/*
 * Starts several SDK flows from one Activity's onCreate and prints every callback with an
 * "[example]" prefix. The static counter flows is raised before each asynchronous chain begins and
 * lowered in that chain's last callback, so a runner idling the main looper can tell when all
 * counted chains are done. The NK and store chains nest each next call inside the previous
 * callback. The social calls run in a fixed order on a worker thread through c2s, which posts each
 * call to the UI thread and blocks until its handler fires. The blocking network thread, the
 * tester gate and the HCE messages are not counted in flows.
 */
package com.miririx.example;

import android.app.Activity;
import android.os.Bundle;

import com.daldavel.module.C2SModuleCompletionHandler;
import com.daldavel.module.C2SModuleError;
import com.daldavel.module.C2SModuleNetwork;
import com.daldavel.module.C2SModuleNetwork.RequestNetworkCmd;
import com.daldavel.module.C2SModuleNetwork.ResponseGuestloginData;
import com.daldavel.module.C2SModuleSns;
import com.daldavel.module.C2SModuleSocial;
import com.daldavel.module.hiveiap.HiveIAPException;
import com.daldavel.module.hiveiap.HiveIAPUser;
import com.daldavel.module.hiveiap.Market;
import com.daldavel.module.hiveiap.google.PlayStore;
import com.daldavel.module.hiveiap.lebi.LebiStore;
import com.daldavel.module.hiveiap.onestore.OneStore;
import com.daldavel.module.otacertification.OTACertification;
import com.daldavel.module.userengagement.UserEngagementNetwork;
import com.daldavel.module.userengagement.UserEngagementNetworkType;
import com.miririx.NKBaseSDK;
import com.miririx.NKListener;
import com.miririx.NKPayInfo;
import com.unionpay.mobile.android.hce.HceController;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * The example game: the host's part only. Each part's main flow runs from here and every
 * callback is printed.
 */
public class ExampleGame extends Activity {

    /** Flows still running; ExampleGameRun runs the main looper until none is left. */
    static final AtomicInteger flows = new AtomicInteger();

    /**
     * Every line goes to standard output with the same prefix, so the example's output stands
     * apart from other log lines.
     */
    static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Printing the Application class shows which Application subclass the host actually
        // created.
        print("application " + getApplication().getClass().getName() + " started");

        // NK SDK (HY channel AB): init -> login -> pay -> quit
        flows.incrementAndGet();
        // The instance must exist before any getInstance call below uses it.
        NKBaseSDK.createInstance(this);
        // The listener drives the rest of the NK chain: onLogin starts pay and onPay calls quit
        // and ends the flow, while onInit and onLogout only print.
        NKBaseSDK.getInstance().init(this, "1", "ExampleGame", false, new NKListener() {
            public void onInit(int code, JSONObject data) { print("NK onInit " + code + " " + data); }
            public void onLogout(int code, JSONObject data) { print("NK onLogout " + code + " " + data); }
            public void onLogin(int code, JSONObject data) {
                print("NK onLogin " + code + " " + data);
                // Pay starts inside onLogin, so it runs only after a login result arrives,
                // whatever its code.
                NKBaseSDK.getInstance().pay(new NKPayInfo("gems60", "60 Gems", 600, "example"));
            }
            public void onPay(int code, JSONObject data) {
                print("NK onPay " + code + " " + data);
                // Quit follows the pay result regardless of its code, and the flow counts as done
                // here while the exit confirmation is left to the SDK.
                NKBaseSDK.getInstance().quit();
                print("NK quit: the SDK asks the player to confirm the exit");
                flows.decrementAndGet();
            }
        });
        // Login is called as soon as init returns, without waiting for onInit.
        NKBaseSDK.getInstance().login("1", "line1");

        // The thread is not counted in flows, so the runner may stop before it finishes. Any
        // exception from any step ends the thread with one printed line.
        new Thread(() -> { // C2S login center and engagement server: blocking calls, off the UI thread
            try {
                JSONObject guest = new JSONObject().put("appid", getPackageName()).put("gameid", "example").put("did", "example-device");
                // The result is cast to ResponseGuestloginData because its vid and sessionkey feed
                // the logout request.
                ResponseGuestloginData login = (ResponseGuestloginData) C2SModuleNetwork.processNetworkTask(this, RequestNetworkCmd.LoginCenter_GuestLogin, guest);
                print("c2s guestLogin " + login);
                // put mutates the same guest object, so the logout request carries appid, gameid
                // and did plus the new vid and sessionkey.
                print("c2s logout " + C2SModuleNetwork.processNetworkTask(this, RequestNetworkCmd.LoginCenter_Logout, guest.put("vid", login.vid).put("sessionkey", login.sessionkey)));
                print("c2s engagement " + UserEngagementNetwork.getInstance().processNetwork("{\"event\":\"start\"}", new UserEngagementNetworkType(), UserEngagementNetwork.UserEngagementServerType.Live));
            } catch (Exception e) {
                print("c2s " + e);
            }
        }).start();
        OTACertification.getInstance().start(this); // tester-licence gate
        OTACertification.getInstance().login("tester", "secret"); // as its Login button does

        // C2S social: each call runs on the UI thread; a worker thread waits for its result before the next.
        // Initialize also brings up the HiveIAP PlayStore market, which answers on the UI thread.
        C2SModuleSocial.SetMainActivity(this);
        // One count covers the whole social sequence and is lowered only after the last c2s
        // returns.
        flows.incrementAndGet();
        new Thread(() -> {
            // The config gives Sns a game id and gives HiveIAP the PlayStore market with one
            // product id.
            c2s("Initialize", h -> C2SModuleSocial.Initialize("{\"Sns\":{\"gameId\":\"example\"},"
                    + "\"HiveIAP\":{\"market\":\"PlayStore\",\"marketPidList\":[\"com.miririx.game.gem100\"]}}", h));
            // playStore is posted only after Initialize's handler has fired or its 20-second wait
            // has run out, and it counts its own flow.
            runOnUiThread(this::playStore);
            c2s("guest Login", h -> C2SModuleSns.Login("{\"service\":\"guest\"}", h));
            c2s("platform Login", h -> C2SModuleSns.Login("{\"service\":\"kakao\"}", h));
            c2s("Show notice", h -> C2SModuleSocial.Show("{\"type\":\"notice\"}", h));
            c2s("Logout", h -> C2SModuleSns.Logout("{\"service\":\"kakao\"}", h));
            // This line is reached even when calls timed out, because each c2s returns within
            // about 20 seconds.
            flows.decrementAndGet();
        }).start();

        // The state callback only prints. The result Bundle below names card.one, one of the
        // packages given here, and the last message carries card.two.
        HceController hce = new HceController((pkg, state) -> print("hce " + state), "card.one", "card.two");
        hce.handler.sendEmptyMessage(2001);
        Bundle result = new Bundle();
        result.putString("pkgName", "card.one");
        result.putBoolean("success", true);
        result.putString("result", "cards");
        hce.handler.obtainMessage(2003, result).sendToTarget();
        hce.handler.obtainMessage(2005, "card.two").sendToTarget();

        // HiveIAP LebiStore and OneStore, each made and initialized by the game itself
        try {
            // A single user object is shared by both store chains.
            HiveIAPUser iapUser = new HiveIAPUser("example-uid", "uid-key", "example-vid", "vid-key");
            // HiveIAP LebiStore: initialize -> shopInfo -> purchase (no Lebi: the charge dialog, which the player cancels)
            flows.incrementAndGet();
            // Market takes the product ids and a second value, which is null here but set for
            // OneStore.
            LebiStore ls = LebiStore.getInstance(this, new Market(new String[] {"lebi.gem100"}, null));
            // Each step starts only inside the previous callback, and result codes are printed but
            // not checked, so purchase still runs after a failed initialize.
            ls.initialize((r, market) -> {
                print("LebiStore initialize " + r);
                ls.shopInfo(iapUser, "KR", "example", "ko", (r2, shop) -> {
                    print("LebiStore shopInfo " + r2 + " " + shop);
                    ls.purchase(iapUser, "gem_100", (r3, product, response) -> {
                        print("LebiStore purchase " + r3);
                        // This ends the flow whatever r3 holds.
                        flows.decrementAndGet();
                    });
                });
            });

            // HiveIAP OneStore: initialize -> shopInfo -> purchase (unpaid)
            flows.incrementAndGet();
            OneStore os = OneStore.getInstance(this, new Market(new String[] {"0910000001"}, "OA00700001"));
            os.initialize((r, market) -> {
                print("OneStore initialize " + r);
                os.shopInfo(iapUser, "KR", "example", "ko", (r2, shop) -> {
                    print("OneStore shopInfo " + r2 + " " + shop);
                    os.purchase(iapUser, "gem_100", (r3, product, response) -> {
                        print("OneStore purchase " + r3);
                        flows.decrementAndGet();
                    });
                });
            });
        } catch (HiveIAPException e) {
            // A throw from the user constructor or a getInstance skips the rest of the try block,
            // so a LebiStore failure also keeps the OneStore chain from starting.
            print("HiveIAP " + e);
        }
    }

    /** HiveIAP PlayStore, brought up by Initialize: shopInfo -> purchase (unpaid) -> restore. */
    void playStore() {
        // This flow ends only when restore replies.
        flows.incrementAndGet();
        try {
            HiveIAPUser iapUser = new HiveIAPUser("example-uid", "uid-key", "example-vid", "vid-key");
            PlayStore ps = PlayStore.getInstance(this, null);
            ps.shopInfo(iapUser, "US", "example", "en", (r, shop) -> {
                print("PlayStore shopInfo " + r + " " + shop);
                ps.purchase(iapUser, "gem_100", (r2, product, response) -> {
                    print("PlayStore purchase " + r2);
                    ps.restore(iapUser, (r3, products) -> {
                        print("PlayStore restore " + r3);
                        flows.decrementAndGet();
                    });
                });
            });
        } catch (HiveIAPException e) {
            print("PlayStore " + e);
        }
    }

    /**
     * Runs one module call on the UI thread and blocks the calling thread until the handler fires
     * or 20 seconds pass, so it is called from the worker thread.
     */
    void c2s(String name, Function<C2SModuleCompletionHandler, C2SModuleError> call) {
        CountDownLatch done = new CountDownLatch(1);
        // The "accepted" value is the C2SModuleError the call returns at once. The real result
        // arrives later through the handler.
        runOnUiThread(() -> print("c2s " + name + " accepted: " + call.apply((arg, error) -> {
            print("c2s " + name + " -> " + arg + (error == null ? "" : " error " + error));
            done.countDown();
        })));
        try {
            // The boolean from await is ignored, so a timeout moves on to the next call without a
            // message.
            done.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}

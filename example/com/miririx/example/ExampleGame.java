package com.miririx.example;

import android.app.Activity;
import android.os.Bundle;

import com.daldavel.module.hiveiap.HiveIAPException;
import com.daldavel.module.hiveiap.HiveIAPUser;
import com.daldavel.module.hiveiap.Market;
import com.daldavel.module.hiveiap.google.PlayStore;
import com.daldavel.module.hiveiap.lebi.LebiStore;
import com.daldavel.module.hiveiap.onestore.OneStore;
import com.miririx.NKBaseSDK;
import com.miririx.NKListener;
import com.miririx.NKPayInfo;
import com.unionpay.mobile.android.hce.HceController;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The example game: the host's part only. Each part's main flow runs from here and every
 * callback is printed.
 */
public class ExampleGame extends Activity {

    /** Flows still running; ExampleGameRun runs the main looper until none is left. */
    static final AtomicInteger flows = new AtomicInteger();

    static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        print("application " + getApplication().getClass().getName() + " started");

        // NK SDK (HY channel AB): init -> login -> pay -> quit
        flows.incrementAndGet();
        NKBaseSDK.createInstance(this);
        NKBaseSDK.getInstance().init(this, "1", "ExampleGame", false, new NKListener() {
            public void onInit(int code, JSONObject data) { print("NK onInit " + code + " " + data); }
            public void onLogout(int code, JSONObject data) { print("NK onLogout " + code + " " + data); }
            public void onLogin(int code, JSONObject data) {
                print("NK onLogin " + code + " " + data);
                NKBaseSDK.getInstance().pay(new NKPayInfo("gems60", "60 Gems", 600, "example"));
            }
            public void onPay(int code, JSONObject data) {
                print("NK onPay " + code + " " + data);
                NKBaseSDK.getInstance().quit();
                print("NK quit: the SDK asks the player to confirm the exit");
                flows.decrementAndGet();
            }
        });
        NKBaseSDK.getInstance().login("1", "line1");

        HceController hce = new HceController((pkg, state) -> print("hce " + state), "card.one", "card.two");
        hce.handler.sendEmptyMessage(2001);
        Bundle result = new Bundle();
        result.putString("pkgName", "card.one");
        result.putBoolean("success", true);
        result.putString("result", "cards");
        hce.handler.obtainMessage(2003, result).sendToTarget();
        hce.handler.obtainMessage(2005, "card.two").sendToTarget();

        // HiveIAP PlayStore: initialize -> shopInfo -> purchase (unpaid) -> restore
        flows.incrementAndGet();
        try {
            HiveIAPUser iapUser = new HiveIAPUser("example-uid", "uid-key", "example-vid", "vid-key");
            PlayStore ps = PlayStore.getInstance(this, new Market(new String[] {"com.miririx.game.gem100"}, null));
            ps.initialize((r, market) -> {
                print("PlayStore initialize " + r);
                ps.shopInfo(iapUser, "US", "example", "en", (r2, shop) -> {
                    print("PlayStore shopInfo " + r2 + " " + shop);
                    ps.purchase(iapUser, "gem_100", (r3, product, response) -> {
                        print("PlayStore purchase " + r3);
                        ps.restore(iapUser, (r4, products) -> {
                            print("PlayStore restore " + r4);
                            flows.decrementAndGet();
                        });
                    });
                });
            });

            // HiveIAP LebiStore: initialize -> shopInfo -> purchase (no Lebi: the charge dialog, which the player cancels)
            flows.incrementAndGet();
            LebiStore ls = LebiStore.getInstance(this, new Market(new String[] {"lebi.gem100"}, null));
            ls.initialize((r, market) -> {
                print("LebiStore initialize " + r);
                ls.shopInfo(iapUser, "KR", "example", "ko", (r2, shop) -> {
                    print("LebiStore shopInfo " + r2 + " " + shop);
                    ls.purchase(iapUser, "gem_100", (r3, product, response) -> {
                        print("LebiStore purchase " + r3);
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
            print("HiveIAP " + e);
        }
    }
}

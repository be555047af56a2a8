/*
 * Shared setup and waiting helpers for the market tests. Before each test it clears the static
 * PlayStore, LebiStore, OneStore and HiveIAPProperties singletons and both paid flags, starts the
 * servers and creates one HiveIAPUser. Subclass @Before methods then build a market on top of
 * that. Callbacks write into the one-element result and product arrays. next() and await() poll
 * those arrays while running the main looper and building any HiveIAPActivity the code started.
 */
package com.daldavel.module.hiveiap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.daldavel.module.hiveiap.google.PlayStore;
import com.daldavel.module.hiveiap.lebi.LebiStore;
import com.daldavel.module.hiveiap.onestore.OneStore;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.IapGatewayStandIn;
import standin.LebiServerStandIn;
import standin.OneStoreStandIn;
import standin.PlayBillingStandIn;
import standin.StandInHttp;

/**
 * Plays the Android host for the IAP tests: runs the main looper and starts HiveIAPActivity when a
 * market asks. Each test gets a new Application, so the singletons that keep one start afresh.
 */
public abstract class IapTestBase {

    HiveIAPUser user;
    Activity lastActivity;
    /**
     * One-element arrays let lambdas write results that the test thread then reads.
     */
    final HiveIAPResult[] result = new HiveIAPResult[1];
    final MarketProduct[] product = new MarketProduct[1];
    final HiveIAPInterface.OnPurchaseListener onPurchase = (r, p, response) -> {
        result[0] = r;
        product[0] = p;
    };

    @Before
    public void startStandIns() throws Exception {
        // JUnit runs this superclass @Before before the subclass ones, so the getInstance calls
        // there build new singletons.
        ReflectionHelpers.setStaticField(PlayStore.class, "mPlayStore", null);
        ReflectionHelpers.setStaticField(LebiStore.class, "mLebiStore", null);
        ReflectionHelpers.setStaticField(OneStore.class, "mOneStore", null);
        ReflectionHelpers.setStaticField(HiveIAPProperties.class, "mProperties", null);
        ReflectionHelpers.setStaticField(PlayBillingStandIn.class, "paid", false);
        ReflectionHelpers.setStaticField(OneStoreStandIn.class, "paid", false);
        StandInHttp.start();
        IapGatewayStandIn.start();
        PlayBillingStandIn.start();
        LebiServerStandIn.start();
        user = new HiveIAPUser("uid-1", "uid-key", "vid-1", "vid-key");
    }

    void await(BooleanSupplier done) throws InterruptedException {
        // Gives a ten-second deadline; when it passes, the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            // Each intent the code starts is built into a real HiveIAPActivity and kept in
            // lastActivity for the test to inspect.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                lastActivity = Robolectric.buildActivity(HiveIAPActivity.class, started).setup().get();
            }
            Thread.sleep(5);
        }
    }

    /** Leaves a pending purchase record, as a market would. */
    static void record(String transaction, String key, String value) {
        HiveIAPProperties prop = HiveIAPProperties.getInstance(RuntimeEnvironment.getApplication());
        // purchase_transaction says which market owns the pending record, and the second key
        // carries that market's detail.
        prop.setProperty("purchase_transaction", transaction);
        prop.setProperty(key, value);
        prop.storeProperties();
    }

    int restore(BaseMarketAPI market) throws Exception {
        return next(() -> market.restore(user, (r, products) -> {
            // A null product array leaves product[0] null instead of failing on the index.
            product[0] = products == null ? null : products[0];
            result[0] = r;
        })).getResultCode();
    }

    /** Runs call and waits for the result it reports. */
    HiveIAPResult next(Runnable call) throws Exception {
        // Cleared first so that a result left from an earlier call is not taken as this call's
        // answer.
        result[0] = null;
        call.run();
        await(() -> result[0] != null);
        return result[0];
    }
}

/*
 * Exercises PlayStore against PlayBillingStandIn and IapGatewayStandIn. The tests cover shop info,
 * purchase codes, results held while paused, gateway rejection of a forged signature, badges, the
 * unsupported payment calls and the purchases-updated broadcast. Each test starts with an
 * initialized PlayStore over two market pids. payOnPlayScreen waits for the purchase to start
 * HiveIAPActivity and then feeds it the Play screen's answer through onActivityResult. Whether a
 * payment succeeds depends on PlayBillingStandIn.paid.
 */
package com.daldavel.module.hiveiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.daldavel.module.hiveiap.google.PlayStore;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.IapGatewayStandIn;
import standin.PlayBillingStandIn;

@RunWith(RobolectricTestRunner.class)
public class PlayStoreTest extends IapTestBase {

    PlayStore ps;

    @Before
    public void initialize() throws Exception {
        // The Market gets the two market pids and a null second argument.
        ps = PlayStore.getInstance(RuntimeEnvironment.getApplication(),
                new Market(new String[] {"com.miririx.game.gem100", "com.miririx.game.gem500"}, null));
        assertEquals(0, next(() -> ps.initialize((r, market) -> result[0] = r)).getResultCode());
    }

    @Test
    public void shopInfoPurchaseUnpaidAndRestore() throws Exception {
        // Before shopInfo, and with paid false, buying gem_100 gives -1000.
        assertEquals(-1000, next(() -> ps.purchase(user, "gem_100", onPurchase)).getResultCode());

        final Shop[] shop = new Shop[1];
        assertTrue(next(() -> ps.shopInfo(user, "KR", "world", "en", (r, s) -> {
            shop[0] = s;
            result[0] = r;
        })).isSuccess());
        // The shop lists both configured products.
        assertEquals(2, shop[0].getProductList().size());

        // A pid missing from the shop gives -1001.
        assertEquals(-1001, next(() -> ps.purchase(user, "gem_999", onPurchase)).getResultCode());

        // This purchase is left running. A second purchase started while it is in flight gets
        // -1000 on its own listener, and next with an empty runnable then waits for the first
        // one's -1006.
        ps.purchase(user, "gem_100", onPurchase);
        assertEquals(-1000, next(() -> ps.purchase(user, "gem_500", (r, p, response) -> result[0] = r)).getResultCode());
        assertEquals(-1006, next(() -> { }).getResultCode());

        // No purchase went through, so restore reports 10.
        assertEquals(10, restore(ps));
    }

    @Test
    public void resultWaitsForResumeAndGatewayRejectionPassesThrough() throws Exception {
        // Only loads the shop; the result of shopInfo is not checked.
        next(() -> ps.shopInfo(user, "KR", "world", "en", (r, s) -> result[0] = r));
        ReflectionHelpers.setStaticField(PlayBillingStandIn.class, "paid", true);

        // While paused, the paid result stays held; result[0] remains null until resume delivers 0
        // with the product.
        ps.pause();
        payOnPlayScreen("gem_100", false);
        ShadowLooper.idleMainLooper();
        assertNull(result[0]);
        assertEquals(0, next(ps::resume).getResultCode());
        assertEquals("com.miririx.game.gem100", product[0].getMarketPid());
        assertNotNull(product[0].getReceipt());

        // the game resumes while the gateway checks it: the earlier result is not sent again
        payOnPlayScreen("gem_500", true);
        ps.resume();
        await(() -> result[0] != null);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(IapGatewayStandIn.INVALID_RECEIPT, result[0].getResultCode());
    }

    @Test
    public void badgeComesFromTheGatewayAndPaymentCallsAreNotSupported() throws Exception {
        final JSONArray[] badges = new JSONArray[1];
        assertEquals(0, next(() -> ps.badge(user, "KR", "world", "en", (r, b) -> {
            badges[0] = b;
            result[0] = r;
        })).getResultCode());
        // The first badge entry names gem_100.
        assertEquals("gem_100", badges[0].getJSONObject(0).getString("pid"));
        // balance, showPayment and showCharge each answer -1005 on PlayStore.
        assertEquals(-1005, next(() -> ps.balance(user, (r, b) -> result[0] = r)).getResultCode());
        assertEquals(-1005, next(() -> ps.showPayment("en", (r, m) -> result[0] = r)).getResultCode());
        assertEquals(-1005, next(() -> ps.showCharge(user, "en", (r, b) -> result[0] = r)).getResultCode());
    }

    @Test
    public void purchaseUpdateBroadcastReachesTheGameAtOnceOrOnResume() {
        final Intent[] received = new Intent[1];
        // The listener is static in HiveIAP, so the finally block clears it for later tests.
        HiveIAP.setGooglePlayBroadcastListener((context, intent) -> received[0] = intent);
        try {
            Intent update = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
            RuntimeEnvironment.getApplication().sendBroadcast(update);
            ShadowLooper.idleMainLooper();
            assertEquals(update.getAction(), received[0].getAction());

            received[0] = null;
            // While paused the broadcast is held, and resume hands it over at once: the assert
            // follows resume with no looper run.
            ps.pause();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(update));
            ShadowLooper.idleMainLooper();
            assertNull(received[0]);
            ps.resume();
            assertEquals(update.getAction(), received[0].getAction());
        } finally {
            HiveIAP.setGooglePlayBroadcastListener(null);
        }
    }

    /** Buys pid and pays on the Play screen, whose answer may come back with a forged signature. */
    void payOnPlayScreen(String pid, boolean forged) throws Exception {
        result[0] = null;
        lastActivity = null;
        ps.purchase(user, pid, onPurchase);
        await(() -> lastActivity != null);
        ShadowActivity screen = shadowOf(lastActivity);
        // Copies PlayBillingStandIn.purchaseResult; the forged case adds an INAPP_DATA_SIGNATURE
        // extra that does not match.
        Intent data = new Intent(PlayBillingStandIn.purchaseResult);
        if (forged) {
            data.putExtra("INAPP_DATA_SIGNATURE", "forged");
        }
        // Answers with the request code of the last intent sender request, the same way the
        // platform returns a result from that screen.
        screen.callOnActivityResult(screen.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, data);
    }
}

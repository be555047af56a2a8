/*
 * Exercises OneStore purchases, results held while the game is paused, and restore from a saved
 * purchase response, all against OneStoreStandIn. Each test starts with an initialized OneStore
 * whose shop info has loaded for the two market pids. OneStoreStandIn.paid decides whether a
 * payment succeeds. A saved response comes from OneStoreStandIn.purchase and is stored through
 * record().
 */
package com.daldavel.module.hiveiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.daldavel.module.hiveiap.onestore.OneStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.OneStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class OneStoreTest extends IapTestBase {

    OneStore os;

    @Before
    public void initialize() throws Exception {
        // The Market gets the two market pids and OneStoreStandIn.APP_ID as its second argument.
        os = OneStore.getInstance(RuntimeEnvironment.getApplication(),
                new Market(new String[] {"0910000001", "0910000002"}, OneStoreStandIn.APP_ID));
        assertEquals(0, next(() -> os.initialize((r, market) -> result[0] = r)).getResultCode());
        assertEquals(0, next(() -> os.shopInfo(user, "KR", "world", "ko", (r, s) -> result[0] = r)).getResultCode());
    }

    @Test
    public void purchaseUnpaidThenPaidAndRestore() throws Exception {
        // With paid false the purchase ends with -1000; once paid is true, gem_500 succeeds as
        // market pid 0910000002, the second entry in the list.
        assertEquals(-1000, next(() -> os.purchase(user, "gem_100", onPurchase)).getResultCode());
        ReflectionHelpers.setStaticField(OneStoreStandIn.class, "paid", true);
        assertEquals(0, next(() -> os.purchase(user, "gem_500", onPurchase)).getResultCode());
        assertEquals("0910000002", product[0].getMarketPid());
        assertNotNull(product[0].getReceipt());
        assertEquals(10, restore(os));
    }

    @Test
    public void aResultHeldWhilePausedReachesItsListenerOnce() throws Exception {
        ReflectionHelpers.setStaticField(OneStoreStandIn.class, "paid", true);
        int[] first = new int[1];
        // While paused, the result is held; await waits until the purchase screen has finished,
        // and resume then delivers the result to the listener.
        os.pause();
        lastActivity = null;
        os.purchase(user, "gem_100", (r, p, response) -> first[0]++);
        await(() -> lastActivity != null && lastActivity.isFinishing());
        os.resume();
        await(() -> first[0] == 1);

        // the game resumes again while a later purchase is in flight
        assertEquals(0, next(() -> {
            os.purchase(user, "gem_500", onPurchase);
            os.resume();
        }).getResultCode());
        // The sleep and looper run give a held result time to be delivered again; first stays at
        // 1.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(1, first[0]);
    }

    @Test
    public void restoreResendsASavedPaidResponseBeforeAndAfterInitialize() throws Exception {
        ReflectionHelpers.setStaticField(OneStoreStandIn.class, "paid", true);
        // Stores a paid response as a pending LOCAL_ONESTORE record, as a purchase interrupted
        // before delivery would leave it.
        record(HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_LOCAL_ONESTORE, "purchase_transaction_onestore_response",
                OneStoreStandIn.purchase(OneStoreStandIn.APP_ID, "0910000002"));
        // The fresh instance is never initialized, yet restore still resends the saved response
        // with code 0.
        ReflectionHelpers.setStaticField(OneStore.class, "mOneStore", null);
        OneStore fresh = OneStore.getInstance(RuntimeEnvironment.getApplication(),
                new Market(new String[] {"0910000001", "0910000002"}, OneStoreStandIn.APP_ID));
        assertEquals(0, restore(fresh));

        record(HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_LOCAL_ONESTORE, "purchase_transaction_onestore_response",
                OneStoreStandIn.purchase(OneStoreStandIn.APP_ID, "0910000002"));
        // The already initialized instance resends the same kind of record and reports market pid
        // 0910000002.
        assertEquals(0, restore(os));
        assertEquals("0910000002", product[0].getMarketPid());
    }

    @Test
    public void restoreChecksTheSavedResponse() throws Exception {
        // A record owned by Lebi gives -1000, and an empty response also gives -1000 and resets
        // the record to none. A response that cannot be read gives -1008.
        record(HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_DALDAVEL_LEBI, "purchase_transaction_onestore_response", "{}");
        assertEquals(-1000, restore(os));
        record(HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_LOCAL_ONESTORE, "purchase_transaction_onestore_response", "");
        assertEquals(-1000, restore(os));
        assertEquals("purchase_transaction_none",
                HiveIAPProperties.getInstance(RuntimeEnvironment.getApplication()).getProperty("purchase_transaction"));
        record(HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_LOCAL_ONESTORE, "purchase_transaction_onestore_response", "not a response");
        assertEquals(-1008, restore(os));
    }
}

/*
 * Exercises LebiStore's purchase, balance, charge page, charge dialog and restore against
 * LebiServerStandIn. Each test starts with a LebiStore that is already initialized and has loaded
 * its shop info, so the game pid gem_100 resolves to the market pid lebi.gem100. Tests steer the
 * server through its static balances map and leave pending records through record().
 */
package com.daldavel.module.hiveiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

import com.daldavel.module.hiveiap.lebi.LebiChargeDialog;
import com.daldavel.module.hiveiap.lebi.LebiStore;

import java.util.Map;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import standin.LebiServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class LebiStoreTest extends IapTestBase {

    LebiStore ls;

    @Before
    public void initialize() throws Exception {
        // The Market is built from the two market pids and a null second argument.
        ls = LebiStore.getInstance(RuntimeEnvironment.getApplication(),
                new Market(new String[] {"lebi.gem100", "lebi.gem500"}, null));
        assertEquals(0, next(() -> ls.initialize((r, market) -> result[0] = r)).getResultCode());
        assertEquals(0, next(() -> ls.shopInfo(user, "KR", "world", "en", (r, s) -> result[0] = r)).getResultCode());
    }

    @Test
    public void purchaseSpendsBalanceAndClearsTheRecord() throws Exception {
        // The balances map is keyed by vid; 100 is exactly gem_100's price, since the balance is 0
        // after the purchase.
        ReflectionHelpers.<Map<String, Integer>>getStaticField(LebiServerStandIn.class, "balances").put(user.getVid(), 100);
        assertEquals(0, next(() -> ls.purchase(user, "gem_100", onPurchase)).getResultCode());
        assertEquals("lebi.gem100", product[0].getMarketPid());
        // The receipt is JSON carrying the tradeno, which is reused below to fake an unconfirmed
        // order.
        String tradeno = new JSONObject(product[0].getReceipt()).getString("tradeno");
        final int[] balance = new int[1];
        assertEquals(0, next(() -> ls.balance(user, (r, total) -> {
            balance[0] = total;
            result[0] = r;
        })).getResultCode());
        assertEquals(0, balance[0]);
        // After a successful purchase nothing is pending, so restore reports 10.
        assertEquals(10, restore(ls));

        // an order the gateway has not confirmed yet is restored with its product
        record(HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_DALDAVEL_LEBI, "purchase_transaction_game_pid", "gem_100");
        record(HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_DALDAVEL_LEBI, "purchase_transaction_lebi_tradeno", tradeno);
        assertEquals(0, restore(ls));
        assertEquals("lebi.gem100", product[0].getMarketPid());
    }

    @Test
    public void showChargeOpensTheChargePageAndReportsTheBalanceOnResume() throws Exception {
        lastActivity = null;
        result[0] = null;
        // The charge page reports nothing until the game resumes.
        ls.showCharge(user, "en", (r, total) -> result[0] = r);
        await(() -> lastActivity != null);
        assertEquals(Constants.Action.ACTIVITY_ACTION_NAME.LEBISTORE_ACTION.getValue(), lastActivity.getIntent().getAction());
        assertNull(result[0]);
        // Resuming is what makes LebiStore report the balance to the showCharge listener.
        assertEquals(0, next(ls::resume).getResultCode());
    }

    @Test
    public void priceAboveBalanceOpensChargeDialogAndCancelGives1006() throws Exception {
        result[0] = null;
        ls.purchase(user, "gem_500", onPurchase);
        // Nothing was added to this vid's balance here, so buying gem_500 opens LebiChargeDialog
        // instead of spending.
        await(() -> ShadowDialog.getLatestDialog() instanceof LebiChargeDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(true, dialog.isShowing());
        // Cancelling the dialog ends the purchase with -1006.
        dialog.cancel();
        await(() -> result[0] != null);
        assertEquals(-1006, result[0].getResultCode());
    }

    @Test
    public void restoreChecksThePendingRecord() throws Exception {
        assertEquals(10, restore(ls));
        // A record owned by another market gives -1000; a Lebi record with tradeno "x" also gives
        // -1000 and resets purchase_transaction to none, so the next restore is back to 10.
        record(HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_LOCAL_ONESTORE, "purchase_transaction_lebi_tradeno", "1");
        assertEquals(-1000, restore(ls));
        record(HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_DALDAVEL_LEBI, "purchase_transaction_lebi_tradeno", "x");
        assertEquals(-1000, restore(ls));
        assertEquals("purchase_transaction_none",
                HiveIAPProperties.getInstance(RuntimeEnvironment.getApplication()).getProperty("purchase_transaction"));
        assertEquals(10, restore(ls));
    }
}

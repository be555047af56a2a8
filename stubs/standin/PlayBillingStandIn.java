/*
 * Stand-in for Google Play's in-app billing service (the Play Store app's bound billing service).
 * Not the real service: a binder in this process that the Android host (Robolectric) hands out
 * when the app binds the billing service. It sells a short product list, keeps purchases owned
 * until they are consumed, and signs purchase data so the IAP gateway stand-in can check it.
 * Purchases answer UNPAID (the buyer closes the purchase screen) unless a test sets paid.
 */
package standin;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayBillingStandIn extends IInAppBillingService.Stub {

    /** Only tests set this: the buyer then pays, and purchaseResult holds the screen's answer. */
    private static volatile boolean paid = false;
    /** What the purchase screen hands back to the app after the last paid purchase. */
    public static volatile Intent purchaseResult = null;

    private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3,
            ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    private static final String SIGNING_KEY = "play-billing-stand-in";

    /** sku, price, price in micros, currency, title. */
    private static final String[][] PRODUCTS = {
            {"com.miririx.game.gem100", "$1.99", "1990000", "USD", "100 gems"},
            {"com.miririx.game.gem500", "$8.99", "8990000", "USD", "500 gems"},
    };

    private final Application app;
    /** Owned purchases by sku, as their JSON data. */
    private final Map<String, String> owned = new LinkedHashMap<>();
    private int orders = 0;

    private PlayBillingStandIn(Application app) {
        this.app = app;
    }

    /** Installs the service on the Android host, so that binding Google Play's billing reaches it. */
    public static void start() throws Exception {
        Application app = (Application) Class.forName("org.robolectric.RuntimeEnvironment")
                .getMethod("getApplication").invoke(null);
        Object host = Class.forName("org.robolectric.Shadows")
                .getMethod("shadowOf", Application.class).invoke(null, app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        host.getClass().getMethod("setComponentNameAndServiceForBindServiceForIntent",
                Intent.class, ComponentName.class, IBinder.class)
                .invoke(host, bind, new ComponentName("com.android.vending", PlayBillingStandIn.class.getName()),
                        new PlayBillingStandIn(app));
    }

    /** The signature of purchase data, which the gateway stand-in checks. */
    public static String sign(String purchaseData) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(SIGNING_KEY.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest.digest(purchaseData.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String[] product(String sku) {
        for (String[] product : PRODUCTS) {
            if (product[0].equals(sku)) {
                return product;
            }
        }
        return null;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String[] product = product(sku);
            if (product == null) {
                continue;
            }
            try {
                details.add(new JSONObject().put("productId", sku).put("type", "inapp")
                        .put("price", product[1]).put("price_amount_micros", Long.parseLong(product[2]))
                        .put("price_currency_code", product[3]).put("title", product[4]).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle answer = answer(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        if (product(sku) == null) {
            return answer(ITEM_UNAVAILABLE);
        }
        if (owned.containsKey(sku)) {
            return answer(ITEM_ALREADY_OWNED);
        }
        if (!paid) {
            return answer(USER_CANCELED);
        }
        orders++;
        String data;
        try {
            data = new JSONObject().put("orderId", "GPA.standin-" + orders).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0).put("developerPayload", developerPayload)
                    .put("purchaseToken", "token-" + orders).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put(sku, data);
        purchaseResult = new Intent().putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(data));
        Bundle answer = answer(OK);
        answer.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(app, orders, purchaseResult, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        ArrayList<String> data = new ArrayList<>(owned.values());
        ArrayList<String> signatures = new ArrayList<>();
        for (String purchase : data) {
            signatures.add(sign(purchase));
        }
        Bundle answer = answer(OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String> purchase : owned.entrySet()) {
            try {
                if (new JSONObject(purchase.getValue()).getString("purchaseToken").equals(purchaseToken)) {
                    owned.remove(purchase.getKey());
                    return OK;
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return ITEM_NOT_OWNED;
    }

    private static Bundle answer(int responseCode) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", responseCode);
        return answer;
    }
}

/*
 * Stand-in for the OneStore store behind its IAP SDK (com.skplanet.dodo.*). Not the real store:
 * one registered app with a short product list; purchases answer UNPAID (no response) unless a
 * test sets paid, and each paid purchase gets a transaction id and a receipt the IAP gateway
 * stand-in can check.
 */
package standin;

import com.google.gson.Gson;
import com.skplanet.dodo.pdu.Response;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

public final class OneStoreStandIn {

    public static final String APP_ID = "OA00700001";

    /** Only tests set this: the buyer then pays. */
    private static volatile boolean paid = false;

    /** id, name, price. */
    private static final String[][] PRODUCTS = {
            {"0910000001", "100 gems", "1100"},
            {"0910000002", "500 gems", "5500"},
    };

    private static final AtomicLong transactions = new AtomicLong(System.currentTimeMillis());

    private OneStoreStandIn() {
    }

    /** The app's products as a response JSON, or null for an app the store doesn't know. */
    public static String productInfo(String appId) {
        if (!APP_ID.equals(appId)) {
            return null;
        }
        Response response = response("request_product_info");
        response.result.product = new ArrayList<>();
        for (String[] row : PRODUCTS) {
            response.result.product.add(product(row));
        }
        response.result.count = response.result.product.size();
        return new Gson().toJson(response);
    }

    /** The purchase's response JSON, or null when the buyer doesn't pay. */
    public static String purchase(String appId, String productId) {
        if (!APP_ID.equals(appId) || !paid) {
            return null;
        }
        for (String[] row : PRODUCTS) {
            if (row[0].equals(productId)) {
                Response response = response("purchase");
                response.result.txid = "TX" + transactions.incrementAndGet();
                response.result.receipt = sign(response.result.txid + productId);
                response.result.count = 1;
                response.result.product = Collections.singletonList(product(row));
                return new Gson().toJson(response);
            }
        }
        return null;
    }

    /** Whether the receipt is the one issued for the transaction and product. */
    public static boolean issued(String txid, String productId, String receipt) {
        return sign(txid + productId).equals(receipt);
    }

    private static Response response(String method) {
        Response response = new Response();
        response.api_version = "1.0";
        response.identifier = APP_ID;
        response.method = method;
        response.result = new Response.Result();
        response.result.code = "0000";
        response.result.message = "success";
        return response;
    }

    private static Response.Product product(String[] row) {
        Response.Product product = new Response.Product();
        product.id = row[0];
        product.name = row[1];
        product.type = "consumable";
        product.price = Double.parseDouble(row[2]);
        return product;
    }

    private static String sign(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update("onestore-stand-in".getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

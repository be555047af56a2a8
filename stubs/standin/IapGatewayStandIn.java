/*
 * Stand-in for the IAP gateway server (shop info, badges, purchase verification) on the shared
 * HTTP stand-in. Not the real server: it keeps one shop per market, checks each purchase receipt
 * against the store stand-in that issued it (Play billing, the Lebi server, OneStore), and
 * grants each receipt once (a repeat is accepted without granting again). A purchase failure
 * report (status 0) is only logged.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IapGatewayStandIn {

    /** The gateway's answer to a receipt that no store issued. */
    public static final int INVALID_RECEIPT = -2001;
    public static final int NO_USER = -2002;

    /** market, pid, market pid, price, currency, badge. */
    private static final String[][] SHOP = {
            {"PlayStore", "gem_100", "com.miririx.game.gem100", "1.99", "USD", "new"},
            {"PlayStore", "gem_500", "com.miririx.game.gem500", "8.99", "USD", ""},
            {"LebiStore", "gem_100", "lebi.gem100", "100", "LEBI", ""},
            {"LebiStore", "gem_500", "lebi.gem500", "500", "LEBI", "hot"},
            {"OneStore", "gem_100", "0910000001", "1100", "KRW", ""},
            {"OneStore", "gem_500", "0910000002", "5500", "KRW", "new"},
    };

    private static final Set<String> granted = ConcurrentHashMap.newKeySet();

    private IapGatewayStandIn() {
    }

    public static void start() {
        for (String host : new String[] {"iapgateway.example", "test-iapgateway.example", "sandbox-iapgateway.example"}) {
            StandInHttp.route(host, IapGatewayStandIn::handle);
        }
    }

    private static void handle(HttpExchange exchange, String path, byte[] body) throws IOException {
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            JSONObject user = request.optJSONObject("user");
            if (user == null || (!user.has("uid") && !user.has("vid"))) {
                answer = answer(NO_USER, "no user", null);
            } else if (path.equals("/shop/info")) {
                answer = shopInfo(request);
            } else if (path.equals("/shop/badge")) {
                answer = badge(request);
            } else if (path.equals("/purchase")) {
                answer = purchase(request);
            } else {
                StandInHttp.reply(exchange, 404, "no such request".getBytes(StandardCharsets.UTF_8));
                return;
            }
        } catch (JSONException e) {
            StandInHttp.reply(exchange, 400, e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        StandInHttp.reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The market's products that the app's market also sells. */
    private static JSONObject shopInfo(JSONObject request) throws JSONException {
        JSONArray marketPidList = request.getJSONArray("market_pid_list");
        Set<String> marketPids = new HashSet<>();
        for (int i = 0; i < marketPidList.length(); i++) {
            marketPids.add(marketPidList.getString(i));
        }
        JSONArray products = new JSONArray();
        for (String[] product : SHOP) {
            if (product[0].equals(request.optString("market")) && marketPids.contains(product[2])) {
                products.put(new JSONObject().put("pid", product[1]).put("market_pid", product[2])
                        .put("price", Double.parseDouble(product[3])).put("currency", product[4]));
            }
        }
        return answer(0, "shop info", new JSONObject().put("products", products));
    }

    private static JSONObject badge(JSONObject request) throws JSONException {
        JSONArray badges = new JSONArray();
        for (String[] product : SHOP) {
            if (product[0].equals(request.optString("market")) && !product[5].isEmpty()) {
                badges.put(new JSONObject().put("pid", product[1]).put("badge", product[5]));
            }
        }
        return answer(0, "badge", new JSONObject().put("badges", badges));
    }

    private static JSONObject purchase(JSONObject request) throws JSONException {
        if (request.optInt("market_purchase_status", 1) == 0) {
            System.out.println("[iap gateway] purchase failure: " + request.optString("market_fail_msg"));
            return answer(0, "failure logged", null);
        }
        String receiptId = checkReceipt(request.optJSONObject("receipt"));
        if (receiptId == null) {
            return answer(INVALID_RECEIPT, "invalid receipt", null);
        }
        boolean first = granted.add(receiptId);
        return answer(0, first ? "purchase granted" : "purchase already granted",
                new JSONObject().put("pid", request.optString("pid")).put("granted", first));
    }

    /** The receipt's order id when the store stand-in issued it, else null. */
    private static String checkReceipt(JSONObject receipt) throws JSONException {
        if (receipt == null) {
            return null;
        }
        if (receipt.has("purchase_data")) {
            String data = receipt.getString("purchase_data");
            return PlayBillingStandIn.sign(data).equals(receipt.optString("signature"))
                    ? "google:" + new JSONObject(data).getString("orderId") : null;
        }
        if (receipt.has("tradeno")) {
            long tradeno = receipt.getLong("tradeno");
            return LebiServerStandIn.hasOrder(tradeno, receipt.optString("billitemid")) ? "lebi:" + tradeno : null;
        }
        JSONObject result = receipt.optJSONObject("result");
        if (result != null && result.optJSONObject("product") != null) {
            String txid = result.optString("txid");
            return OneStoreStandIn.issued(txid, result.getJSONObject("product").optString("id"), result.optString("receipt"))
                    ? "onestore:" + txid : null;
        }
        return null;
    }

    private static JSONObject answer(int code, String message, JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject().put("result", new JSONObject().put("code", code).put("message", message));
        return data == null ? answer : answer.put("data", data);
    }
}

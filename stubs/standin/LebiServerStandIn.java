/*
 * Stand-in for the Lebi payment server on the shared HTTP stand-in (lebi.example, test- and
 * sandbox- by server state). Not the real server: it sells a short item list, keeps each user's
 * Lebi balance (none unless a test adds some), spends balance on purchases, verifies orders, and
 * serves a charge page that shows the balance but takes no payment.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LebiServerStandIn {

    /** bill item id, price in Lebi. */
    private static final String[][] ITEMS = {
            {"lebi.gem100", "100"},
            {"lebi.gem500", "500"},
    };

    /** Lebi by user (vid, else uid): nobody has any unless a test charges some. */
    private static final Map<String, Integer> balances = new ConcurrentHashMap<>();
    /** Orders by trade number: the buyer and the bill item. */
    private static final Map<Long, JSONObject> orders = new ConcurrentHashMap<>();
    private static final AtomicLong tradeNumbers = new AtomicLong(System.currentTimeMillis());

    private LebiServerStandIn() {
    }

    public static void start() {
        for (String host : new String[] {"lebi.example", "test-lebi.example", "sandbox-lebi.example"}) {
            StandInHttp.route(host, LebiServerStandIn::handle);
        }
    }

    /** Whether the trade number is an order for the bill item. */
    public static boolean hasOrder(long tradeno, String billItemId) {
        JSONObject order = orders.get(tradeno);
        return order != null && order.optString("billitemid").equals(billItemId);
    }

    private static void handle(HttpExchange exchange, String path, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.UTF_8);
        if (path.equals("/charge")) {
            String page = "<html><body><h1>Lebi charge</h1><p>Charging is not available here.</p></body></html>";
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            StandInHttp.reply(exchange, 200, page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(text.isEmpty() ? "{}" : text);
            String user = request.optString("vid", "").isEmpty() ? request.optString("uid", "") : request.optString("vid");
            if (path.equals("/items")) {
                JSONArray items = new JSONArray();
                for (String[] item : ITEMS) {
                    items.put(new JSONObject().put("billitemid", item[0]).put("price", Integer.parseInt(item[1])));
                }
                answer = answer(0, "items").put("items", items);
            } else if (user.isEmpty()) {
                answer = answer(1, "no user");
            } else if (path.equals("/balance")) {
                answer = answer(0, "balance").put("total", balances.getOrDefault(user, 0));
            } else if (path.equals("/purchase")) {
                answer = purchase(user, request);
            } else if (path.equals("/order/verify")) {
                JSONObject order = orders.get(request.optLong("tradeno"));
                answer = order == null ? answer(3, "no such order") : merge(answer(0, "order"), order);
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

    private static synchronized JSONObject purchase(String user, JSONObject request) throws JSONException {
        String billItemId = request.optString("billitemid");
        int price = -1;
        for (String[] item : ITEMS) {
            if (item[0].equals(billItemId)) {
                price = Integer.parseInt(item[1]);
            }
        }
        if (price < 0) {
            return answer(2, "no such item");
        }
        int balance = balances.getOrDefault(user, 0);
        if (balance < price) {
            return answer(4, "not enough balance");
        }
        balances.put(user, balance - price);
        long tradeno = tradeNumbers.incrementAndGet();
        JSONObject order = new JSONObject().put("tradeno", tradeno).put("billitemid", billItemId)
                .put("uid", request.optString("uid")).put("vid", request.optString("vid"));
        orders.put(tradeno, order);
        return merge(answer(0, "purchased"), order);
    }

    private static JSONObject merge(JSONObject answer, JSONObject order) throws JSONException {
        for (Iterator<String> keys = order.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, order.get(key));
        }
        return answer;
    }

    private static JSONObject answer(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }
}

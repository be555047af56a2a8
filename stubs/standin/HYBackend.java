/*
 * Stand-in for the HY backend (host hy.example, plain http through the stand-in HTTP server): not
 * the real service. JSON requests: /user maps a channel user id to an HY uuid and a fresh token;
 * /order makes an HY order for a signed-in token; /order/confirm answers whether that order is paid
 * (UNPAID unless test code set paid); /role takes a role report.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class HYBackend {

    private static final Map<String, String> uuids = new ConcurrentHashMap<>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final Map<String, String> orders = new ConcurrentHashMap<>();
    private static final List<String> roles = new CopyOnWriteArrayList<>();
    private static final AtomicInteger ids = new AtomicInteger(10000);
    private static volatile boolean paid;

    private HYBackend() {
    }

    public static void register() {
        StandInHttp.route("hy.example", HYBackend::handle);
    }

    /** Test code only. */
    public static void setPaid(boolean paid) {
        HYBackend.paid = paid;
    }

    /** Whether this backend gave the token to the uuid (the NK platform server asks). */
    public static boolean issued(String uuid, String token) {
        return uuid != null && uuid.equals(tokens.get(token));
    }

    /** The role reports taken, as JSON text. */
    public static List<String> roleReports() {
        return roles;
    }

    private static void handle(HttpExchange exchange, String path, byte[] body) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            String uuid = tokens.get(request.optString("token"));
            if (path.equals("/user") && !request.optString("uid").isEmpty()) {
                uuid = uuids.computeIfAbsent(request.getString("uid"), uid -> "hy" + ids.incrementAndGet());
                String token = UUID.randomUUID().toString();
                tokens.put(token, uuid);
                reply.put("code", 0).put("uuid", uuid).put("token", token);
            } else if (path.equals("/order") && uuid != null) {
                String orderId = "HY" + ids.incrementAndGet();
                orders.put(orderId, uuid);
                reply.put("code", 0).put("orderId", orderId);
            } else if (path.equals("/order/confirm") && uuid != null && uuid.equals(orders.get(request.optString("orderId")))) {
                reply.put("code", 0).put("paid", paid);
            } else if (path.equals("/role") && !request.optString("roleId").isEmpty()) {
                roles.add(request.toString());
                reply.put("code", 0);
            } else {
                reply.put("code", 1).put("msg", "refused: " + path);
            }
        } catch (JSONException e) {
            StandInHttp.reply(exchange, 400, e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        StandInHttp.reply(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }
}

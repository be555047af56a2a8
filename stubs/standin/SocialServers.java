/*
 * Stand-in for the active-user server (device ids, notices, terms, activity reports) and the
 * adult-auth server, as routes on the local HTTP stand-in. Live, test and sandbox hosts share one
 * store. Not the real services.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SocialServers {

    /** The notices the server has to show: objects with title and message. */
    public static final JSONArray notices = new JSONArray();
    /** Activity reports per device id. */
    public static final Map<String, Integer> activeReports = new ConcurrentHashMap<>();
    private static final Set<String> dids = ConcurrentHashMap.newKeySet();

    private SocialServers() {
    }

    public static void start() {
        for (String prefix : new String[] {"", "test-", "sandbox-"}) {
            StandInHttp.route(prefix + "activeuser.example", SocialServers::activeUser);
            StandInHttp.route(prefix + "adultauth.example", SocialServers::adultAuth);
        }
    }

    private static void activeUser(HttpExchange exchange, String path, byte[] body) throws IOException {
        try {
            JSONObject request = new JSONObject(new String(body, "UTF-8"));
            JSONObject reply = new JSONObject().put("errno", 0);
            String did = request.optString("did");
            switch (path) {
                case "/api/did":
                    if (!dids.contains(did)) {
                        did = UUID.randomUUID().toString();
                        dids.add(did);
                    }
                    reply.put("did", did);
                    break;
                case "/api/notice":
                    synchronized (notices) {
                        reply.put("notices", new JSONArray(notices.toString()));
                    }
                    break;
                case "/api/terms":
                    reply.put("version", "1").put("title", "Terms of service")
                            .put("text", "By playing you agree to the terms of service and the privacy policy.");
                    break;
                case "/api/active":
                    if (!dids.contains(did)) {
                        reply.put("errno", 1).put("error", "unknown device");
                    } else {
                        activeReports.merge(did, 1, Integer::sum);
                    }
                    break;
                default:
                    StandInHttp.reply(exchange, 404, new byte[0]);
                    return;
            }
            StandInHttp.reply(exchange, 200, reply.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            StandInHttp.reply(exchange, 400, new byte[0]);
        }
    }

    /** Authorizes a user who comes with an id and its session key. */
    private static void adultAuth(HttpExchange exchange, String path, byte[] body) throws IOException {
        try {
            JSONObject request = new JSONObject(new String(body, "UTF-8"));
            boolean known = !request.optString("vid_sessionkey").isEmpty() && !request.optString("vid").isEmpty()
                    || !request.optString("uid_sessionkey").isEmpty() && !request.optString("uid").isEmpty();
            JSONObject reply = known ? new JSONObject().put("errno", 0)
                    : new JSONObject().put("errno", 1).put("error", "no such user");
            StandInHttp.reply(exchange, "/api/auth".equals(path) ? 200 : 404, reply.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            StandInHttp.reply(exchange, 400, new byte[0]);
        }
    }
}

/*
 * Stand-in for the C2S module's servers, not the real services: the login center
 * ({sandbox-,test-,}logincenter.example), the engagement server ({sandbox-,test-,}engagement.example)
 * and the OTA tester-licence server (ota.example), served on StandInHttp.
 * The login center speaks the client's protocol both ways: the body is Base64 of AES-128-CBC
 * (zero IV) under sha1hex(Timestamp)[0:16], and Hash is sha1hex of the plain JSON. It keeps
 * accounts (vid, session key, guest key, linked platform uid) and the last vid of each device.
 * A guest's key is the session key of its last guest login; it stays valid after logout.
 * A platform login while another vid is logged in answers url, a page with a c2s://logincenter?vid= link per vid.
 * getVid answers vid_list [{uid, vid}], getUid answers uid_list [{vid, uid}].
 * The engagement server keeps every body it gets. The OTA server always refuses.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class C2SServers {

    /** The login center's errno values besides 0 (ok). */
    static final int ERR_PARAM = 1, ERR_SESSION = 2, ERR_BLOCKED = 2000;

    static final class Account {
        String vid, sessionkey, guestKey, platform, uid, choice;
        boolean blocked;
    }

    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final Map<String, String> vidByPlatformUid = new ConcurrentHashMap<>();
    private static final Map<String, String> vidByDid = new ConcurrentHashMap<>();
    /** Bodies the engagement server got. */
    public static final List<String> engagementBodies = new ArrayList<>();
    /** Host of the last login-center request. */
    public static volatile String lastLoginCenterHost;

    private C2SServers() {
    }

    public static void register() {
        for (String prefix : new String[] {"", "test-", "sandbox-"}) {
            String host = prefix + "logincenter.example";
            StandInHttp.route(host, (exchange, path, body) -> loginCenter(host, exchange, path, body));
            StandInHttp.route(prefix + "engagement.example", C2SServers::engagement);
        }
        StandInHttp.route("ota.example", C2SServers::ota);
    }

    /** Blocks an account: its logins get errno 2000 with a block notice. */
    public static void block(String vid) {
        accounts.get(vid).blocked = true;
    }

    private static void loginCenter(String host, HttpExchange exchange, String path, byte[] body) throws IOException {
        lastLoginCenterHost = host;
        if (path.equals("/select")) {
            selectPage(exchange, body);
            return;
        }
        String timestamp = exchange.getRequestHeaders().getFirst("Timestamp");
        String hash = exchange.getRequestHeaders().getFirst("Hash");
        JSONObject req;
        try {
            String json = new String(crypt(Cipher.DECRYPT_MODE, timestamp, Base64.getMimeDecoder().decode(body)),
                    StandardCharsets.UTF_8);
            if (!sha1hex(json).equals(hash)) {
                throw new IllegalArgumentException("hash does not match");
            }
            req = new JSONObject(json);
        } catch (Exception e) {
            StandInHttp.reply(exchange, 400, ("bad request: " + e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String json;
        try {
            json = answer(host, path, req).toString();
        } catch (Exception e) {
            json = "{\"errno\":" + ERR_PARAM + ",\"error\":" + JSONObject.quote(e.toString()) + "}";
        }
        exchange.getResponseHeaders().set("Timestamp", timestamp);
        exchange.getResponseHeaders().set("Hash", sha1hex(json));
        StandInHttp.reply(exchange, 200, seal(timestamp, json));
    }

    private static JSONObject answer(String host, String path, JSONObject req) throws Exception {
        JSONObject res = new JSONObject().put("errno", 0).put("error", "");
        String did = req.optString("did");
        switch (path) {
            case "/api/preLogin": {
                Account a = accounts.get(vidByDid.getOrDefault(did, ""));
                if (a != null) {
                    res.put("vid", a.vid).putOpt("platform", a.platform).putOpt("uid", a.uid);
                }
                return res;
            }
            case "/api/login": {
                String key = req.optString("platform") + ":" + req.optString("uid");
                if (req.optString("uid").isEmpty() || req.optString("token").isEmpty()) {
                    return error(ERR_PARAM, "platform, uid and token are required");
                }
                Account a = accounts.get(vidByPlatformUid.getOrDefault(key, ""));
                Account current = session(req);
                if (a != null && current != null && !a.vid.equals(current.vid)) {
                    current.choice = a.vid;
                    return res.put("vid", current.vid).put("sessionkey", current.sessionkey)
                            .put("url", "http://" + host + "/select");
                }
                if (a == null) {
                    a = newAccount();
                    a.platform = req.optString("platform");
                    a.uid = req.optString("uid");
                    vidByPlatformUid.put(key, a.vid);
                }
                return loggedIn(res, a, did);
            }
            case "/api/guestLogin": {
                String vid = req.optString("vid");
                Account a = vid.isEmpty() ? newAccount() : accounts.get(vid);
                if (a == null || !vid.isEmpty() && !req.optString("sessionkey").equals(a.guestKey)) {
                    return error(ERR_SESSION, "invalid vid or sessionkey");
                }
                JSONObject answer = loggedIn(res, a, did);
                a.guestKey = answer.optString("sessionkey", a.guestKey);
                return answer;
            }
            case "/api/logout": {
                Account a = session(req);
                if (a == null) {
                    return error(ERR_SESSION, "invalid vid or sessionkey");
                }
                a.sessionkey = null;
                return res;
            }
            case "/api/update": {
                Account a = session(req);
                if (a == null) {
                    return error(ERR_SESSION, "invalid vid or sessionkey");
                }
                String updateVid = req.optString("update_vid");
                Account target = updateVid.isEmpty() ? a : accounts.get(updateVid);
                if (target == null || req.optString("uid").isEmpty() || req.optString("token").isEmpty()) {
                    return error(ERR_PARAM, "update_vid, uid and token must be valid");
                }
                target.platform = req.optString("platform");
                target.uid = req.optString("uid");
                vidByPlatformUid.put(target.platform + ":" + target.uid, target.vid);
                return loggedIn(res, target, did);
            }
            case "/api/getVid":
            case "/api/getUid": {
                if (session(req) == null) {
                    return error(ERR_SESSION, "invalid vid or sessionkey");
                }
                boolean getVid = path.equals("/api/getVid");
                JSONArray in = req.optJSONArray(getVid ? "uid_list" : "vid_list");
                JSONArray out = new JSONArray();
                for (int i = 0; in != null && i < in.length(); i++) {
                    String id = in.optString(i);
                    Account a = accounts.get(getVid
                            ? vidByPlatformUid.getOrDefault(req.optString("platform") + ":" + id, "") : id);
                    if (a != null && a.uid != null) {
                        out.put(new JSONObject().put("uid", a.uid).put("vid", a.vid));
                    }
                }
                return res.put(getVid ? "vid_list" : "uid_list", out);
            }
            default:
                return error(ERR_PARAM, "unknown command " + path);
        }
    }

    /** The account-choice page for the posted session: one link per vid it may keep. */
    private static void selectPage(HttpExchange exchange, byte[] body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        Account a = session(new JSONObject(form));
        if (a == null || a.choice == null) {
            StandInHttp.reply(exchange, 400, "invalid vid or sessionkey".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><p>Which account do you keep?</p>");
        for (String vid : new String[] {a.vid, a.choice}) {
            html.append("<p><a href=\"c2s://logincenter?vid=").append(vid).append("\">").append(vid).append("</a></p>");
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        StandInHttp.reply(exchange, 200, html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Account newAccount() {
        Account a = new Account();
        a.vid = String.valueOf(1000000 + accounts.size());
        accounts.put(a.vid, a);
        return a;
    }

    private static Account session(JSONObject req) {
        Account a = accounts.get(req.optString("vid"));
        return a != null && a.sessionkey != null && a.sessionkey.equals(req.optString("sessionkey")) ? a : null;
    }

    private static JSONObject loggedIn(JSONObject res, Account a, String did) throws Exception {
        if (a.blocked) {
            return error(ERR_BLOCKED, "blocked").put("block", new JSONObject().put("title", "Notice")
                    .put("message", "This account is blocked.").put("button", "OK").put("action", 1));
        }
        a.sessionkey = UUID.randomUUID().toString().replace("-", "");
        if (!did.isEmpty()) {
            vidByDid.put(did, a.vid);
        }
        return res.put("vid", a.vid).put("sessionkey", a.sessionkey);
    }

    private static JSONObject error(int errno, String error) throws Exception {
        return new JSONObject().put("errno", errno).put("error", error);
    }

    /** The login center's body for a JSON text: Base64 of the text encrypted under the timestamp's key. */
    public static byte[] seal(String timestamp, String json) {
        try {
            return Base64.getEncoder().encode(crypt(Cipher.ENCRYPT_MODE, timestamp, json.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] crypt(int mode, String timestamp, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = sha1hex(timestamp).substring(0, 16).getBytes(StandardCharsets.US_ASCII);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    static String sha1hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void engagement(HttpExchange exchange, String path, byte[] body) throws IOException {
        int received;
        synchronized (engagementBodies) {
            engagementBodies.add(new String(body, StandardCharsets.UTF_8));
            received = engagementBodies.size();
        }
        String reply = "{\"errno\":0,\"error\":\"\",\"received\":" + received + "}";
        StandInHttp.reply(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    private static void ota(HttpExchange exchange, String path, byte[] body) throws IOException {
        String id;
        try {
            id = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("id");
        } catch (Exception e) {
            id = "";
        }
        String reply = "{\"errno\":1,\"error\":" + JSONObject.quote("No tester licence for id '" + id + "'.") + "}";
        StandInHttp.reply(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
    }
}

/*
 * Stand-in for the platform SNS SDK (the social platform a player signs in with): one account per
 * service on this device, the friends of each account (uid to nickname, none unless a test adds some), the messages and posts it sends, and saved game data. Kept in
 * memory.
 */
package standin.sns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PlatformSns {

    public static final class Account {
        public final String uid;
        public final String token;
        public final String nickname;

        Account(String uid, String token, String nickname) {
            this.uid = uid;
            this.token = token;
            this.nickname = nickname;
        }
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Set<String> signedIn = new HashSet<>();
    private static final List<String[]> messages = new ArrayList<>();
    private static final List<String[]> posts = new ArrayList<>();
    private static final Map<String, String> saved = new HashMap<>();
    /** Each account uid's friends: friend uid to nickname. */
    private static final Map<String, Map<String, String>> friends = new HashMap<>();

    private PlatformSns() {
    }

    /** Signs the device's account on that service in (made on first use) with a fresh token. */
    public static synchronized Account login(String service) {
        Account old = accounts.get(service);
        String uid = old != null ? old.uid : service + "-" + UUID.randomUUID().toString().substring(0, 8);
        Account account = new Account(uid, UUID.randomUUID().toString(), "player " + uid);
        accounts.put(service, account);
        signedIn.add(service);
        return account;
    }

    public static synchronized void logout(String service) {
        signedIn.remove(service);
    }

    /** The signed-in account of that service, or null. */
    public static synchronized Account session(String service) {
        return signedIn.contains(service) ? accounts.get(service) : null;
    }

    /** Disconnects the app from the signed-in account; false when none is signed in. */
    public static synchronized boolean unregister(String service) {
        if (!signedIn.remove(service)) {
            return false;
        }
        accounts.remove(service);
        return true;
    }

    /** The signed-in account's friends, or null when none is signed in. */
    public static synchronized List<Account> friends(String service) {
        Account me = session(service);
        if (me == null) {
            return null;
        }
        List<Account> list = new ArrayList<>();
        for (Map.Entry<String, String> friend : friends.getOrDefault(me.uid, new HashMap<String, String>()).entrySet()) {
            list.add(new Account(friend.getKey(), null, friend.getValue()));
        }
        return list;
    }

    public static synchronized boolean sendMessage(String service, String toUid, String message) {
        Account me = session(service);
        if (me == null || toUid == null || message == null) {
            return false;
        }
        messages.add(new String[] {me.uid, toUid, message});
        return true;
    }

    public static synchronized boolean post(String service, String message) {
        Account me = session(service);
        if (me == null || message == null) {
            return false;
        }
        posts.add(new String[] {me.uid, message});
        return true;
    }

    /** Opens the service's own screen of that type; false when none is signed in. */
    public static synchronized boolean show(String service, String type) {
        return session(service) != null && type != null;
    }

    public static synchronized void saveData(String key, String data) {
        saved.put(key, data);
    }

    public static synchronized String loadData(String key) {
        return saved.get(key);
    }
}

/*
 * Stand-in for the push service's client library: registers the app on this device for a token
 * and keeps the vid the service targets it by.
 */
package standin.push;

import java.util.UUID;

public final class PushLibrary {

    private final String packageName;
    private String token = null;
    private volatile String vid = null;

    public PushLibrary(String packageName) {
        this.packageName = packageName;
    }

    /** Returns this install's push token, made on the first registration. */
    public synchronized String register(String senderId) {
        if (token == null) {
            token = UUID.nameUUIDFromBytes((packageName + "/" + senderId).getBytes()).toString();
        }
        return token;
    }

    public void setVID(String vid) {
        this.vid = vid;
    }
}

/*
 * Stand-in for the play-games sign-in service: the device's one player signs in silently and gets
 * a player id.
 */
package standin.playgames;

import java.util.UUID;

public final class PlayGames {

    private static String playerId = null;

    private PlayGames() {
    }

    public static synchronized String signIn() {
        if (playerId == null) {
            playerId = "g" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        }
        return playerId;
    }
}

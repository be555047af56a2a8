package com.daldavel.module;

/** Settings shared by the module's clients. */
public class HiveConfig {

    private static String activeUserServerId = null;

    /** The game server id given to ActiveUser, which the adult authorization reports too. */
    public static String getActiveUserServerId() {
        return activeUserServerId;
    }

    public static void setActiveUserServerId(String serverId) {
        activeUserServerId = serverId;
    }
}

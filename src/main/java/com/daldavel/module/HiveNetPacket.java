package com.daldavel.module;

import org.json.JSONObject;

/** A server's reply: its JSON body, or null when the request got none. */
public class HiveNetPacket {

    private final JSONObject body;

    public HiveNetPacket(JSONObject body) {
        this.body = body;
    }

    public JSONObject getBody() {
        return body;
    }
}

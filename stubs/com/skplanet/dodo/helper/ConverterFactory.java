/*
 * Stand-in for the OneStore IAP SDK's JSON converter. Not the real SDK: a Gson reader of the
 * response JSON that answers null for anything it can't read.
 */
package com.skplanet.dodo.helper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.skplanet.dodo.pdu.Response;

public class ConverterFactory {

    public static class Converter {
        private final Gson gson = new Gson();

        public Response fromJson(String json) {
            try {
                return gson.fromJson(json, Response.class);
            } catch (JsonParseException e) {
                return null;
            }
        }
    }

    private static final Converter converter = new Converter();

    public static Converter getConverter() {
        return converter;
    }
}

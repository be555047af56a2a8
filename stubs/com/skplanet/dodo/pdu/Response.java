/*
 * Stand-in for the OneStore IAP SDK's response object (the JSON a request answers with, as
 * fields). Not the real SDK: only the fields the app reads.
 */
package com.skplanet.dodo.pdu;

import java.util.List;

public class Response {

    public String api_version;
    public String identifier;
    public String method;
    public Result result;

    public static class Result {
        public String code;
        public String message;
        public String txid;
        public String receipt;
        public int count;
        public List<Product> product;
    }

    public static class Product {
        public String id;
        public String name;
        public String type;
        public double price;
    }
}

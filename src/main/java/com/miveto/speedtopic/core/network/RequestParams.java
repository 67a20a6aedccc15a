package com.miveto.speedtopic.core.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered key/value pairs of one request. ApiRequest sends them as the query string (GET) or as
 * form fields. add never replaces: a key added twice is sent twice.
 */
public class RequestParams {

    public static class Param {
        public String key;
        public String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public List<Param> params = new ArrayList<>();

    public void add(String key, String value) {
        params.add(new Param(key, value));
    }
}

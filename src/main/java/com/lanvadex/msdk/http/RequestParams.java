/*
 * Keeps request parameters in insertion order in a LinkedHashMap and joins them into a query
 * string, with int values stored as decimal text.
 */
package com.lanvadex.msdk.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in order; toString gives the query string k=v&k=v with the values as given.
 */
public class RequestParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    /**
     * Putting a key again replaces its value but keeps the key's first position in the order.
     */
    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // The '&' goes before each entry but the first, so an empty map yields an empty
            // string.
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}

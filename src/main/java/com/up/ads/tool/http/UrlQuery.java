/*
 * Collects parameters in the order they are added and renders them as a URL-encoded query string,
 * pairs joined by '&'.
 */
package com.up.ads.tool.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A URL query string built from parameters.
 */
public class UrlQuery {

    /**
     * A LinkedHashMap keeps insertion order, so the output order is stable; adding an existing key
     * again replaces its value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public UrlQuery addParams(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Only pairs after the first get a separator, so there is no leading '&'; with no
            // parameters the result is "".
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        return query.toString();
    }

    private static String encode(String text) {
        try {
            // A null key or value is encoded as empty, so a parameter a with a null value renders
            // as "a=".
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}

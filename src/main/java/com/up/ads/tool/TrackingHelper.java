/*
 * A one-shot builder: build, setKey and addParams gather an event name and parameters. log sends
 * them under the key, and error sends them under "_ERROR" with an added message parameter.
 */
package com.up.ads.tool;

import com.up.channel.UpAnalysis;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a tracking event and records it through analytics.
 */
public final class TrackingHelper {

    private String key;
    private final Map<String, String> params = new HashMap<String, String>();

    private TrackingHelper() {
    }

    public static TrackingHelper build() {
        return new TrackingHelper();
    }

    public TrackingHelper setKey(String key) {
        this.key = key;
        return this;
    }

    public TrackingHelper addParams(Map<String, String> params) {
        // The entries are copied in, so later changes to the caller's map are not seen; a repeated
        // key keeps the last value.
        this.params.putAll(params);
        return this;
    }

    public void log() {
        UpAnalysis.track(key, params);
    }

    /** Records an error of the SDK. */
    public void error(String message) {
        params.put("message", message);
        UpAnalysis.track("_ERROR", params);
    }
}

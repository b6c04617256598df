/*
 * Sends config and resource events to the analytics tracker under fixed keys such as
 * "config_updated", each with its "extra" text.
 */
package com.beldedor.playablead.business.log;

import android.content.Context;

import com.up.channel.UpAnalysis;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks what happens to the recommend configs and resources, through analytics.
 */
public final class AdConfigStore {

    private AdConfigStore() {
    }

    public static void trackConfigUpdated(Context context, String extra) {
        track("config_updated", extra, null, null);
    }

    public static void trackConfigFailed(Context context, String extra) {
        track("config_failed", extra, null, null);
    }

    public static void trackResourceFailed(Context context, String adId, String extra) {
        track("resource_failed", extra, "adId", adId);
    }

    /**
     * The ids arrive already encoded and are passed on as given.
     */
    public static void trackAdIds(Context context, String encodedIds, String extra) {
        track("ad_ids", extra, "adIds", encodedIds);
    }

    /**
     * Every event carries "extra". A second pair is added only when a name is given, e.g.
     * trackResourceFailed adds "adId" with the ad's id.
     */
    private static void track(String key, String extra, String name, String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("extra", extra);
        if (name != null) {
            params.put(name, value);
        }
        UpAnalysis.track(key, params);
    }
}

/*
 * Holds the SDK's process-wide state: the application context and the overseas flag that init
 * sets, and a per-placement ABT JSON string that any thread may set or read. Until init runs,
 * getContext returns null.
 */
package com.up.ads;

import android.content.Context;

import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.channel.UpAnalysis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's start: the app initialises it with its context before loading ads.
 */
public final class UPAdsSdk {

    /** Hears the user's answer on sharing privacy information. */
    public interface UPAccessPrivacyInfoStatusCallBack {
        void onAccessPrivacyInfoAccepted();

        void onAccessPrivacyInfoDefined();
    }

    /** Whether the device is outside mainland China, which picks the overseas servers. */
    public static boolean sIsIpForeign;

    private static Context context;
    /**
     * A ConcurrentHashMap, so placements can be set and read from different threads. It rejects
     * null keys and values, so setAbtConfig throws NullPointerException if either is null.
     */
    private static final Map<String, String> abtConfigs = new ConcurrentHashMap<String, String>();

    private UPAdsSdk() {
    }

    /**
     * Starts the SDK and its analytics.
     */
    public static void init(Context context, String appId, boolean isIpForeign) {
        // Only the application context is kept, so the static field never holds on to an Activity
        // passed in.
        UPAdsSdk.context = context.getApplicationContext();
        sIsIpForeign = isIpForeign;
        UpAnalysis.init(context, appId, "0");
    }

    /** Sets a placement's ABT settings, a JSON object such as {"rewarded_type": 1}. */
    public static void setAbtConfig(String placement, String json) {
        abtConfigs.put(placement, json);
    }

    public static String getAbtConfigString(String placement) {
        // The null check is needed because a ConcurrentHashMap lookup with a null key throws.
        return placement == null ? null : abtConfigs.get(placement);
    }

    public static void updateAccessPrivacyInfoStatus(Context context,
            AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum status) {
        AccessPrivacyInfoManager.setStatus(context, status);
    }

    public static Context getContext() {
        return context;
    }
}

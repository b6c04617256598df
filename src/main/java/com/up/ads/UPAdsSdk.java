package com.up.ads;

import android.content.Context;

/**
 * The SDK's start: the app initialises it with its context before loading ads.
 */
public final class UPAdsSdk {

    /** Whether the device is outside mainland China, which picks the overseas servers. */
    public static boolean sIsIpForeign;

    private static Context context;

    private UPAdsSdk() {
    }

    public static void init(Context context, boolean isIpForeign) {
        UPAdsSdk.context = context.getApplicationContext();
        sIsIpForeign = isIpForeign;
    }

    public static Context getContext() {
        return context;
    }
}

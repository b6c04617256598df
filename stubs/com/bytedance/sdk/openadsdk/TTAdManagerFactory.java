package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the Toutiao (bytedance openadsdk) SDK, which cannot be had here: hands out the one
 * ad manager.
 */
public final class TTAdManagerFactory {

    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdManagerFactory() {
    }

    public static TTAdManager getInstance(Context context) {
        return MANAGER;
    }
}

package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the Toutiao (bytedance openadsdk) SDK, which cannot be had here: the app's
 * registration, and the loaders it makes.
 */
public class TTAdManager {

    volatile String appId;
    volatile String name;

    TTAdManager() {
    }

    public TTAdManager setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public TTAdManager setName(String name) {
        this.name = name;
        return this;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(this);
    }
}

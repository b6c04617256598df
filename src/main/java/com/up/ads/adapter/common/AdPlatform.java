/*
 * Lists the ad networks the SDK knows, each paired with its lowercase string name.
 */
package com.up.ads.adapter.common;

public enum AdPlatform {
    IRONSOURCE("ironsource"),
    NEND("nend"),
    PLAYABLEADS("playableads"),
    PLAYABLEADS_INNER("playableads_inner"),
    TOUTIAO("toutiao"),
    TOUTIAO_V("toutiao_v"),
    ADMOB("admob"),
    ADMOB_NEW("admob_new"),
    MAIO("maio");

    private final String platformName;

    AdPlatform(String platformName) {
        this.platformName = platformName;
    }

    /**
     * Returns the string form, such as "toutiao_v" for TOUTIAO_V, which differs from name().
     */
    public String getPlatformName() {
        return platformName;
    }
}

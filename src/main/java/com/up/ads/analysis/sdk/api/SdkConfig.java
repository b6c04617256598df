/*
 * Two global log switches, both false until set.
 */
package com.up.ads.analysis.sdk.api;

/**
 * Switches for the analytics logs.
 */
public final class SdkConfig {

    public static boolean verboseLog;
    public static boolean debugLog;

    private SdkConfig() {
    }
}

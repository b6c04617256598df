/*
 * Each check returns a constant, so no caller can switch one of these four networks off at run
 * time.
 */
package com.up.ads.config;

/**
 * Whether a network may serve ads. Every network built into the SDK is switched on.
 */
public final class PlatformSwitch {

    private PlatformSwitch() {
    }

    public static boolean isIronSourceEnabled() {
        return true;
    }

    public static boolean isNendEnabled() {
        return true;
    }

    public static boolean isPlayableEnabled() {
        return true;
    }

    public static boolean isPlayableInnerEnabled() {
        return true;
    }
}

/*
 * Reads the debuggable flag from the app's info, through the context that UPAdsSdk.init saved.
 */
package com.up.ads.reporter;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.up.ads.UPAdsSdk;

/**
 * The reporter runs in debuggable builds of the app, where integrators follow their ads.
 */
public final class ReporterConfig {

    private ReporterConfig() {
    }

    public static boolean isEnabled() {
        Context context = UPAdsSdk.getContext();
        // False before init, while the saved context is still null.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}

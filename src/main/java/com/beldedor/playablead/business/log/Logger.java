/*
 * Writes the SDK's log lines under one logcat tag.
 */
package com.beldedor.playablead.business.log;

import android.util.Log;

public final class Logger {

    /**
     * All messages share one tag, so a single logcat filter shows everything from the SDK.
     */
    private static final String TAG = "PlayableAd";

    private Logger() {
    }

    public static void log(String message) {
        log(message, false);
    }

    /**
     * @param important logged at info level, others at debug level.
     */
    public static void log(String message, boolean important) {
        if (important) {
            Log.i(TAG, message);
        } else {
            Log.d(TAG, message);
        }
    }
}

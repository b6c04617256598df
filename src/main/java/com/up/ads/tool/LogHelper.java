/*
 * Writes SDK messages at four Android log levels under the tag UPAds.
 */
package com.up.ads.tool;

import android.util.Log;

public final class LogHelper {

    private static final String TAG = "UPAds";

    private LogHelper() {
    }

    public static void debug(String message) {
        // String.valueOf turns a null message into the text null instead of passing null to Log.
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable error) {
        Log.e(TAG, String.valueOf(message), error);
    }
}

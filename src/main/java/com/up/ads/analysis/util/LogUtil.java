/*
 * Writes analytics messages to the debug log under the tag UpAnalysis.
 */
package com.up.ads.analysis.util;

import android.util.Log;

public final class LogUtil {

    private LogUtil() {
    }

    public static void log(String message) {
        Log.d("UpAnalysis", message);
    }
}

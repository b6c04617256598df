/*
 * Each public method only picks an event label and passes everything to report, which writes one
 * info line under the UPAds tag. Nothing here reads ReporterConfig.
 */
package com.up.ads.reporter;

import com.up.ads.tool.LogHelper;

/**
 * Tells integrators what happened to a reward video, in the log.
 */
public final class Reporter {

    private Reporter() {
    }

    public static void reportShown(String placement, String affInfoJson, String message, String requestId) {
        report("shown", placement, affInfoJson, message, requestId);
    }

    public static void reportClicked(String placement, String affInfoJson, String message, String requestId) {
        report("clicked", placement, affInfoJson, message, requestId);
    }

    public static void reportRewarded(String placement, String affInfoJson, String message, String requestId) {
        report("rewarded", placement, affInfoJson, message, requestId);
    }

    public static void reportNotRewarded(String placement, String affInfoJson, String message, String requestId) {
        report("not rewarded", placement, affInfoJson, message, requestId);
    }

    public static void reportClosed(String placement, String affInfoJson, String message, String requestId) {
        report("closed", placement, affInfoJson, message, requestId);
    }

    private static void report(String event, String placement, String affInfoJson, String message, String requestId) {
        // For example, reportClicked("p1", "{}", "ok", "r7") logs "[Reporter] clicked placement=p1
        // request=r7 network={}: ok". Null arguments appear as the text null.
        LogHelper.info("[Reporter] " + event + " placement=" + placement + " request=" + requestId
                + " network=" + affInfoJson + ": " + message);
    }
}

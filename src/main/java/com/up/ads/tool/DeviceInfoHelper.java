/*
 * Supplies a per-install identifier, and the display width as text.
 */
package com.up.ads.tool;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceInfoHelper {

    private DeviceInfoHelper() {
    }

    /**
     * The advertising id. Google's needs Play services, which the SDK does without: this is a
     * random id made once per install and kept in the app's preferences.
     */
    public static synchronized String getGaid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("up_ads_device", Context.MODE_PRIVATE);
        String gaid = preferences.getString("gaid", null);
        // Checked and created under the method's lock, so concurrent first calls agree on one id.
        // The id lasts as long as the app's preferences.
        if (gaid == null) {
            gaid = UUID.randomUUID().toString();
            preferences.edit().putString("gaid", gaid).apply();
        }
        return gaid;
    }

    /** The width of the Activity's display, in pixels. */
    public static String getDmWidth(Activity activity) {
        // Decimal text of the current display metrics, for example "1080".
        return String.valueOf(activity.getResources().getDisplayMetrics().widthPixels);
    }
}

/*
 * Stores the privacy answer as the enum constant's name in a private preferences file and reads it
 * back with valueOf. A missing value reads as Unkown.
 */
package com.up.ads.tool;

import android.content.Context;

/**
 * The user's answer on sharing privacy information with the ad networks, kept in the app's
 * preferences.
 */
public final class AccessPrivacyInfoManager {

    /**
     * Constants are stored by name, so renaming one stops valueOf from reading answers saved under
     * the old name.
     */
    public enum UPAccessPrivacyInfoStatusEnum {
        UPAccessPrivacyInfoStatusUnkown,
        UPAccessPrivacyInfoStatusAccepted,
        UPAccessPrivacyInfoStatusDefined
    }

    private static final String PREFERENCES = "up_ads_privacy";
    private static final String KEY_STATUS = "status";

    private AccessPrivacyInfoManager() {
    }

    public static UPAccessPrivacyInfoStatusEnum getStatus(Context context) {
        String status = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(KEY_STATUS, UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown.name());
        return UPAccessPrivacyInfoStatusEnum.valueOf(status);
    }

    public static void setStatus(Context context, UPAccessPrivacyInfoStatusEnum status) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getStatus sees the new value right away.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_STATUS, status.name()).apply();
    }

    public static boolean isPrivacyInfoAccepted(Context context) {
        // False for both Unkown and Defined.
        return getStatus(context) == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted;
    }

    /** Whether the user has not answered yet. */
    public static boolean isPrivacyInfoNeedAsk(Context context) {
        return getStatus(context) == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown;
    }
}

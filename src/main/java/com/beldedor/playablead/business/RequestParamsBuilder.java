/*
 * Collects the fields sent with each recommend request: the zone, the advertising id from the
 * device helper, the package name, the SDK version and the Android API level.
 */
package com.beldedor.playablead.business;

import android.content.Context;
import android.os.Build;

import com.up.ads.tool.DeviceInfoHelper;

import java.util.HashMap;

/**
 * The parameters every request to the recommend API carries.
 */
public final class RequestParamsBuilder {

    private RequestParamsBuilder() {
    }

    public static HashMap<String, String> build(Context context, String zone) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("zone", zone);
        params.put("gaid", DeviceInfoHelper.getGaid(context));
        params.put("pkg", context.getPackageName());
        params.put("sdk_ver", FilePathHelper.SDK_VERSION);
        // os_ver is the API level number, e.g. "33", not a release name.
        params.put("os_ver", String.valueOf(Build.VERSION.SDK_INT));
        return params;
    }
}

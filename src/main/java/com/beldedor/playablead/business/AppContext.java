/*
 * Static holder of the context the SDK's code uses.
 */
package com.beldedor.playablead.business;

import android.content.Context;

/**
 * The application context the SDK was started with.
 */
public final class AppContext {

    private static Context context;

    private AppContext() {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // The application context is kept, never an activity that was passed in. null clears it.
        AppContext.context = context == null ? null : context.getApplicationContext();
    }
}

/*
 * Keeps one process-wide interstitial listener; each set replaces the previous one.
 */
package com.up.ads.adapter;

/**
 * The listener of networks whose SDK keeps one listener for all their ads.
 */
public final class AdListenerHolder {

    /**
     * Volatile, so a listener set on one thread is seen by a get on another.
     */
    private static volatile BaseAdListener interstitialListener;

    private AdListenerHolder() {
    }

    public static BaseAdListener getInterstitialListener() {
        return interstitialListener;
    }

    public static void setInterstitialListener(BaseAdListener listener) {
        interstitialListener = listener;
    }
}

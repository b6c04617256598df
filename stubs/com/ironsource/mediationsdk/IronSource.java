/*
 * All is decided in memory: init records the Activity and key but ignores the ad units, and the
 * consent flag is stored but never read, where the real SDK initialises those units and applies
 * consent.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubads.ShownAd;

/**
 * Stand-in for the IronSource SDK, which cannot be had here: demand-only interstitials. A load
 * readies an ad for its placement once the SDK is initialised, unless the placement is in
 * {@link ShownAd#UNFILLED}; a show uses it up. Listener calls come on the main thread.
 */
public final class IronSource {

    public enum AD_UNIT { INTERSTITIAL }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> READY = ConcurrentHashMap.newKeySet();
    private static volatile ISDemandOnlyInterstitialListener listener;
    private static volatile Activity activity;
    private static volatile String appKey;
    private static volatile boolean consent;

    private IronSource() {
    }

    public static void setConsent(boolean consent) {
        IronSource.consent = consent;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        IronSource.listener = listener;
    }

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
        IronSource.activity = activity;
        IronSource.appKey = appKey;
    }

    public static void loadISDemandOnlyInterstitial(final String placementId) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (appKey == null || appKey.isEmpty()) {
                    listener.onInterstitialAdLoadFailed(placementId, new IronSourceError(508, "Init not called"));
                } else if (ShownAd.UNFILLED.contains(placementId)) {
                    listener.onInterstitialAdLoadFailed(placementId, new IronSourceError(509, "No ads to show"));
                } else {
                    READY.add(placementId);
                    listener.onInterstitialAdReady(placementId);
                }
            }
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String placementId) {
        return placementId != null && READY.contains(placementId);
    }

    public static void showISDemandOnlyInterstitial(final String placementId) {
        final ISDemandOnlyInterstitialListener shown = listener;
        if (!READY.remove(placementId)) {
            shown.onInterstitialAdShowFailed(placementId, new IronSourceError(509, "No ads to show"));
            return;
        }
        ShownAd.show(activity, placementId, new Runnable() {
            @Override
            public void run() {
                shown.onInterstitialAdClicked(placementId);
            }
        }, new Runnable() {
            @Override
            public void run() {
                shown.onInterstitialAdClosed(placementId);
            }
        });
        shown.onInterstitialAdOpened(placementId);
        shown.onInterstitialAdShowSucceeded(placementId);
    }
}

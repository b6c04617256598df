package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * Stand-in for the IronSource SDK, which cannot be had here: its demand-only interstitial
 * listener.
 */
public interface ISDemandOnlyInterstitialListener {

    void onInterstitialAdReady(String placementId);

    void onInterstitialAdLoadFailed(String placementId, IronSourceError error);

    void onInterstitialAdOpened(String placementId);

    void onInterstitialAdClosed(String placementId);

    void onInterstitialAdShowSucceeded(String placementId);

    void onInterstitialAdShowFailed(String placementId, IronSourceError error);

    void onInterstitialAdClicked(String placementId);
}

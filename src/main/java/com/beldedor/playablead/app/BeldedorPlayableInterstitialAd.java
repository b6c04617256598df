/*
 * Wraps one recommended interstitial. The constructor sets up the shared entry point with the app
 * key and overseas flag, then creates the ad. Every other call goes straight to that ad, and
 * destroy goes to its release.
 */
package com.beldedor.playablead.app;

import android.content.Context;

/**
 * The playable interstitial under the name apps create directly: a recommended interstitial of
 * the app key's zone.
 */
public class BeldedorPlayableInterstitialAd {

    private final BeldedorPlayableRecommendedInterstitialAd ad;
    /** The app's placement this ad is shown for. */
    private String cpApId;

    public BeldedorPlayableInterstitialAd(Context context, String appKey, boolean foreign) {
        // init has to run first, because newIlAd reads the zone that init just stored.
        BeldedorPlayableRecommendedAd.init(context, appKey, foreign);
        ad = BeldedorPlayableRecommendedAd.newIlAd();
    }

    public void setAdListener(PlayableAdListener listener) {
        ad.setAdListener(listener);
    }

    public void setCpApId(String cpApId) {
        this.cpApId = cpApId;
    }

    public void load() {
        ad.load();
    }

    public boolean isReady() {
        return ad.isReady();
    }

    public void show() {
        ad.show();
    }

    public void destroy() {
        ad.release();
    }
}

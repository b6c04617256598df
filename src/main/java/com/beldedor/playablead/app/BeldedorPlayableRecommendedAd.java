/*
 * Holds process-wide setup for recommended ads. init stores the application context, records the
 * overseas flag under SDK_NAME in the cache manager, and keeps the zone that each later newIlAd
 * gives to its interstitial.
 */
package com.beldedor.playablead.app;

import android.content.Context;

import com.beldedor.playablead.business.AdCacheManager;
import com.beldedor.playablead.business.AppContext;

/**
 * The start of the playable recommended ads.
 */
public final class BeldedorPlayableRecommendedAd {

    static final String SDK_NAME = "BeldedorPlayableRecommendedAd";

    private static String zone;

    private BeldedorPlayableRecommendedAd() {
    }

    /**
     * @param appKey  the app's key, which names the zone whose ads are recommended
     * @param foreign whether the overseas servers are used
     */
    public static void init(Context context, String appKey, boolean foreign) {
        AppContext.setContext(context);
        AdCacheManager.getInstance().setOverseas(SDK_NAME, foreign);
        // Ads that already exist keep the zone they were given. Calling newIlAd before any init
        // passes a null zone.
        zone = appKey;
    }

    /** A new interstitial of the zone given to init. */
    public static BeldedorPlayableRecommendedInterstitialAd newIlAd() {
        return new BeldedorPlayableRecommendedInterstitialAd(zone);
    }
}

/*
 * Loads and shows the playable SDK's recommended interstitial. load checks the app key, stores the
 * callback and queues a PlayableInnerLoadTask on the helper's single thread. That task calls
 * loadAd, which initialises the SDK, makes the ad object once and reuses it on later loads,
 * attaches adListener and starts loading. Load and show results come back through
 * PlayableInnerAdListener. loadAd and destroy are synchronized on the adapter, so destroy cannot
 * null recommendedAd partway through a load.
 */
package com.up.ads.adapter.interstitial.networks;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.playablead.app.BeldedorPlayableRecommendedAd;
import com.beldedor.playablead.app.BeldedorPlayableRecommendedInterstitialAd;
import com.beldedor.playablead.app.PlayableAdListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.PlatformSwitch;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;

public class PlayableInnerInterstitialAdapter extends InterstitialAdapter {

    private BeldedorPlayableRecommendedInterstitialAd recommendedAd;

    LoadCallback loadCallback;

    PlayableAdListener adListener = new PlayableInnerAdListener(this);


    private PlayableInnerInterstitialAdapter(Context context) {

    }

    /**
     * Always returns an adapter; the context is not used.
     */
    public static PlayableInnerInterstitialAdapter create(Context context) {
            return new PlayableInnerInterstitialAdapter(context);
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public synchronized void destroy() {
        if (recommendedAd != null) {
            recommendedAd.setAdListener(null);
            recommendedAd = null;
        }
    }

    @Override
    public String getType() {
        return AdPlatform.PLAYABLEADS_INNER.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // All three must hold: an ad object exists, the SDK reports it ready, and the inner
        // playable platform is switched on.
        return recommendedAd != null
                && recommendedAd.isReady()
                && PlatformSwitch.isPlayableInnerEnabled();
    }

    @Override
    public void load(LoadCallback callback) {
        if (affInfo == null) {
            LogHelper.warn("PlayableInnerInterstitialAdapter mAffInfo == null");
        } else if (TextUtils.isEmpty(affInfo.appKey)) {
            LogHelper.warn("PlayableInnerInterstitialAdapter 配置有错，请检查配置参数");
        } else {
            loadCallback = callback;
            Helper.addToSingleThread(new PlayableInnerLoadTask(this));
        }
    }

    final synchronized void loadAd() {
        // Init runs on every load, each time with the current app key and the foreign-IP flag.
        BeldedorPlayableRecommendedAd.init(UPAdsSdk.getContext(), affInfo.appKey, UPAdsSdk.sIsIpForeign);
        // After destroy() has nulled it, the next load makes a fresh ad object.
        if (recommendedAd == null) {
            recommendedAd = BeldedorPlayableRecommendedAd.newIlAd();
        }
        // The listener is set on each load, because destroy() clears it from the object.
        recommendedAd.setAdListener(adListener);
        recommendedAd.load();
    }

    @Override
    public void show() {
        if (isReady()) {
            recommendedAd.show();
        }
    }
}

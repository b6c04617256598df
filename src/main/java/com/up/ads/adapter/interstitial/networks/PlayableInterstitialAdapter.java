/*
 * Loads and shows playable interstitial ads, with a new ad object for every load. load checks the
 * app key, stores the callback, releases the previous object, then builds one with the SDK
 * context, app key and foreign-IP flag and attaches adListener. Results come back through
 * PlayableInterstitialAdListener. isReady needs the object, the SDK's own readiness and the
 * platform switch. show sets cpApId on the ad just before displaying it.
 */
package com.up.ads.adapter.interstitial.networks;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.playablead.app.BeldedorPlayableInterstitialAd;
import com.beldedor.playablead.app.PlayableAdListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.PlatformSwitch;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.LogHelper;

public class PlayableInterstitialAdapter extends InterstitialAdapter {

    private BeldedorPlayableInterstitialAd playableAd;


    LoadCallback loadCallback;

    PlayableAdListener adListener = new PlayableInterstitialAdListener(this);


    private PlayableInterstitialAdapter(Context context) {

    }

    /**
     * Always returns an adapter; the context is not used.
     */
    public static PlayableInterstitialAdapter create(Context context) {
            return new PlayableInterstitialAdapter(context);
    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void destroy() {
        // The listener is cleared before the SDK object is destroyed, so no event from it reaches
        // this adapter afterwards.
        if (playableAd != null) {
            playableAd.setAdListener(null);
            playableAd.destroy();
            playableAd = null;
        }
    }

    @Override
    public String getType() {
        return AdPlatform.PLAYABLEADS.getPlatformName();
    }

    @Override
    public boolean isReady() {
        return playableAd != null
                && playableAd.isReady()
                && PlatformSwitch.isPlayableEnabled();
    }

    @Override
    public void load(LoadCallback callback) {
        if (affInfo == null) {
            LogHelper.warn("PlayableInterstitialAdapter mAffInfo == null");
        } else if (TextUtils.isEmpty(affInfo.appKey)) {
            LogHelper.warn("PlayableInterstitialAdapter 配置有错，请检查配置参数");
        } else {
            loadCallback = callback;
            // Each load builds a new ad object with this adapter's listener, and isReady() checks
            // only the newest one. The earlier one is let go as destroy() does.
            destroy();
            playableAd = new BeldedorPlayableInterstitialAd(UPAdsSdk.getContext(), affInfo.appKey, UPAdsSdk.sIsIpForeign);
            playableAd.setAdListener(adListener);
            playableAd.load();
        }
    }

    @Override
    public void show() {
        if (isReady()) {
            // cpApId is read from affInfo at show time, so a value changed after loading still
            // applies.
            playableAd.setCpApId(affInfo.cpApId);
            playableAd.show();
        }
    }
}

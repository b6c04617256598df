package com.up.ads.adapter.interstitial.networks;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

class ToutiaoFullScreenLoadListener implements TTAdNative.FullScreenVideoAdListener{

    final ToutiaoVideoInterstitialAdapter adapter;

    ToutiaoFullScreenLoadListener(ToutiaoVideoInterstitialAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onError(int code, String message) {
        if (adapter.loadCallback != null) {
            adapter.loadCallback.onError(adapter.affInfo.getAdId(), "TTVideoInterstitialAdapter failed with message: " + message);
        }
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
        // The ad, its listener and the ready flag are set before onLoaded, so the caller can show
        // it at once without waiting for caching.
        adapter.fullScreenAd = ttFullScreenVideoAd;
        // Each loaded video gets a new interaction listener, which reaches the adapter through
        // this load listener.
        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new ToutiaoFullScreenAdListener(this));
        adapter.adReady = true;
        if (adapter.loadCallback != null) {
            adapter.loadCallback.onLoaded(adapter.affInfo.getAdId());
        }
    }

    @Override
    public void onFullScreenVideoCached() {

    }
}

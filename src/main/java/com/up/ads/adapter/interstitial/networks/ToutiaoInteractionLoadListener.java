/*
 * Receives the result of one interaction-ad request and passes it to the adapter. A load error
 * reports the SDK's message under affInfo.getAdId(). A loaded ad is stored on the adapter and
 * marked ready, so that isReady can pass.
 */
package com.up.ads.adapter.interstitial.networks;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTInteractionAd;

class ToutiaoInteractionLoadListener implements TTAdNative.InteractionAdListener {

    final ToutiaoInterstitialAdapter adapter;

    ToutiaoInteractionLoadListener(ToutiaoInterstitialAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onError(int code, String message) {
        if (adapter.loadCallback != null) {
            // Only the message is passed on; the numeric error code is dropped.
            adapter.loadCallback.onError(adapter.affInfo.getAdId(), "TTInterstitialAdapter failed with message: " + message);
        }
    }

    @Override
    public void onInteractionAdLoad(TTInteractionAd ttInteractionAd) {
        // The ad, its listener and the ready flag are set before onLoaded, so the caller can show
        // it at once.
        adapter.interactionAd = ttInteractionAd;
        // Each loaded ad gets its own event listener, which holds this load listener to reach the
        // adapter.
        ttInteractionAd.setAdInteractionListener(new ToutiaoInteractionAdListener(this));
        adapter.adReady = true;
        if (adapter.loadCallback != null) {
            adapter.loadCallback.onLoaded(adapter.affInfo.getAdId());
        }
    }
}

/*
 * Forwards a loaded interaction ad's click, show and dismiss events to the interstitial adapter's
 * adCallback as clicked, opened and closed. It reaches the adapter through the load listener that
 * made it, and reads adCallback at event time. Each event is dropped while adCallback is null.
 */
package com.up.ads.adapter.interstitial.networks;

import com.bytedance.sdk.openadsdk.TTInteractionAd;

class ToutiaoInteractionAdListener implements TTInteractionAd.AdInteractionListener{

    final ToutiaoInteractionLoadListener loadListener;

    ToutiaoInteractionAdListener(ToutiaoInteractionLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onAdClicked() {
        if (loadListener.adapter.adCallback != null) {
            loadListener.adapter.adCallback.onAdClicked();
        }
    }

    @Override
    public void onAdShow() {
        if (loadListener.adapter.adCallback != null) {
            loadListener.adapter.adCallback.onAdOpened();
        }
    }

    @Override
    public void onAdDismiss() {
        if (loadListener.adapter.adCallback != null) {
            loadListener.adapter.adCallback.onAdClosed();
        }
    }
}

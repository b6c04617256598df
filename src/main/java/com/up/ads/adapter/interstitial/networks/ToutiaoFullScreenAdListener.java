/*
 * Forwards a loaded full-screen video ad's show, bar-click and close events to the video adapter's
 * adCallback as opened, clicked and closed. It reaches the adapter through the load listener that
 * made it, and reads adCallback at event time, so an event is dropped while adCallback is null.
 */
package com.up.ads.adapter.interstitial.networks;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

class ToutiaoFullScreenAdListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener{

    final ToutiaoFullScreenLoadListener loadListener;

    ToutiaoFullScreenAdListener(ToutiaoFullScreenLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onAdShow() {
        if (loadListener.adapter.adCallback != null) {
            loadListener.adapter.adCallback.onAdOpened();
        }
    }

    @Override
    public void onAdVideoBarClick() {
        if (loadListener.adapter.adCallback != null) {
            loadListener.adapter.adCallback.onAdClicked();
        }
    }

    @Override
    public void onAdClose() {
        if (loadListener.adapter.adCallback != null) {
            loadListener.adapter.adCallback.onAdClosed();
        }
    }

    /**
     * Video completion and skipping are not forwarded.
     */
    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onSkippedVideo() {

    }
}

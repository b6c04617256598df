/*
 * Maps the playable SDK's listener events onto the inner playable adapter. Load results go to the
 * adapter's loadCallback under affInfo.getAdId(), and display, click and close go to adCallback as
 * opened, clicked and closed. Both callbacks are read when the event arrives, and an event is
 * dropped while its callback is null.
 */
package com.up.ads.adapter.interstitial.networks;

import com.beldedor.playablead.app.PlayableAdListener;

class PlayableInnerAdListener implements PlayableAdListener {

    final PlayableInnerInterstitialAdapter adapter;

    PlayableInnerAdListener(PlayableInnerInterstitialAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAdLoaded() {
        if (adapter.loadCallback != null) {
            adapter.loadCallback.onLoaded(adapter.affInfo.getAdId());
        }
    }

    @Override
    public void onAdLoadFailed() {
        if (adapter.loadCallback != null) {
            // The SDK gives no reason for the failure, so the message is fixed text.
            adapter.loadCallback.onError(adapter.affInfo.getAdId(), "PlayableInnerInterstitialAdapter failed ");
        }
    }

    @Override
    public void onAdDisplayed() {
        if (adapter.adCallback != null) {
            adapter.adCallback.onAdOpened();
        }
    }

    @Override
    public void onAdClicked() {
        if (adapter.adCallback != null) {
            adapter.adCallback.onAdClicked();
        }
    }

    @Override
    public void onAdClosed() {
        if (adapter.adCallback != null) {
            adapter.adCallback.onAdClosed();
        }
    }
}

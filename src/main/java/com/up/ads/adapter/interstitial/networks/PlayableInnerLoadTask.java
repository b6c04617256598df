/*
 * Runs the adapter's loadAd off the caller's thread. Any Throwable, Errors included, becomes an
 * onError carrying its message, so a failure during loading reaches the load callback instead of
 * escaping run().
 */
package com.up.ads.adapter.interstitial.networks;

class PlayableInnerLoadTask implements Runnable {

    final PlayableInnerInterstitialAdapter adapter;

    PlayableInnerLoadTask(PlayableInnerInterstitialAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        try {
            adapter.loadAd();
        } catch (Throwable t) {
            if (adapter.loadCallback != null) {
                adapter.loadCallback.onError(adapter.affInfo.getAdId(), "PlayableInnerInterstitialAdapter failed with throwable: " + t.getMessage());
            }
        }
    }
}

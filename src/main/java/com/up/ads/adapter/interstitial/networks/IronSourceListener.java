/*
 * Relays IronSource demand-only interstitial callbacks for the IronSource adapters in this
 * package. The SDK passes a placement id with each event. Load events use that id to find the
 * adapter that asked for it. Open, close and click events go to whichever ad listener was stored
 * last by any adapter's setAdListener, whatever placement is shown.
 */
package com.up.ads.adapter.interstitial.networks;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.up.ads.adapter.AdListenerHolder;

/**
 * Passes IronSource events on. Load results go to the loadCallback of the adapter that loads their
 * placement. Show events go to the shared AdListenerHolder listener, because the SDK listener is
 * global.
 */
class IronSourceListener implements ISDemandOnlyInterstitialListener{

    final IronSourceInterstitialAdapter adapter;

    IronSourceListener(IronSourceInterstitialAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onInterstitialAdReady(String placementId) {
        // remove() both finds and clears the entry, so a placement's result reaches its adapter
        // once. A second ready event with no new load finds null and is dropped. The loaded key
        // joins adKey, "_i_" and the placement, e.g. adKey "k1" and placement "0" give "k1_i_0".
        IronSourceInterstitialAdapter owner = IronSourceInterstitialAdapter.loadingAdapters.remove(placementId);
        if (owner != null && owner.loadCallback != null) {
            owner.loadCallback.onLoaded(owner.affInfo.adKey + "_i_" + placementId);
        }
    }

    @Override
    public void onInterstitialAdLoadFailed(String placementId, IronSourceError ironSourceError) {
        // The failed placement is also removed, so a later load of the same placement registers
        // afresh.
        IronSourceInterstitialAdapter owner = IronSourceInterstitialAdapter.loadingAdapters.remove(placementId);
        if (owner != null && owner.loadCallback != null) {
            owner.loadCallback.onError(owner.affInfo.adKey + "_i_" + placementId, "IronsourceInterstitialAdapter failed with message: " + ironSourceError.getErrorMessage());
        }
    }

    @Override
    public void onInterstitialAdOpened(String placementId) {
        if (AdListenerHolder.getInterstitialListener() != null) {
            AdListenerHolder.getInterstitialListener().onAdOpened();
        }
    }

    @Override
    public void onInterstitialAdClosed(String placementId) {
        if (AdListenerHolder.getInterstitialListener() != null) {
            AdListenerHolder.getInterstitialListener().onAdClosed();
        }
    }

    /**
     * Show success and show failure are not forwarded; the shared listener hears only open, close
     * and click.
     */
    @Override
    public void onInterstitialAdShowSucceeded(String placementId) {

    }

    @Override
    public void onInterstitialAdShowFailed(String placementId, IronSourceError ironSourceError) {

    }

    @Override
    public void onInterstitialAdClicked(String placementId) {
        if (AdListenerHolder.getInterstitialListener() != null) {
            AdListenerHolder.getInterstitialListener().onAdClicked();
        }
    }
}

/*
 * Gives every network adapter the same shared state as public fields: its placement, its listener
 * and the id of the request that loaded it. Loading, showing, readiness and preload handling are
 * left to each subclass.
 */
package com.up.ads.adapter.interstitial.networks;

import com.up.ads.adapter.AffInfo;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.manager.load.LoadCallback;

/**
 * A network's ad behind the SDK's common calls: the app sets its placement in affInfo and its
 * listener, loads it, and shows it once ready.
 */
public abstract class InterstitialAdapter {

    public AffInfo affInfo;

    /**
     * Each setAdListener call replaces this listener; it does not add a second one.
     */
    public BaseAdListener adCallback;

    /** The id of the request that loaded this adapter. */
    public String requestId;

    public void setAdListener(BaseAdListener listener) {
        adCallback = listener;
    }

    public String getRequestId() {
        return requestId;
    }

    public AffInfo getAffInfo() {
        return affInfo;
    }

    /** The kind of ad served: the interstitial networks serve one kind, 0. */
    public int getResType() {
        return 0;
    }

    public abstract void destroy();

    public abstract void restoreForPreload();

    public abstract void recycleForPreload();

    public abstract String getType();

    public abstract boolean isReady();

    public abstract void load(LoadCallback callback);

    public abstract void show();
}

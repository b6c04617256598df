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

    protected BaseAdListener adCallback;

    public void setAdListener(BaseAdListener listener) {
        adCallback = listener;
    }

    public abstract void destroy();

    public abstract void restoreForPreload();

    public abstract void recycleForPreload();

    public abstract String getType();

    public abstract boolean isReady();

    public abstract void load(LoadCallback callback);

    public abstract void show();
}

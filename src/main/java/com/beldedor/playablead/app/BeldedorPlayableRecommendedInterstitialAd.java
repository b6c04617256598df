/*
 * Runs one interstitial's lifecycle. load registers its tag with the cache manager, starts the
 * zone's load in the recommend manager, and listens for the cache manager's tagged broadcasts.
 * show opens the activity once the manager reports the tag ready. release undoes the
 * registrations.
 */
package com.beldedor.playablead.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.beldedor.playablead.business.AdCacheManager;
import com.beldedor.playablead.business.AppContext;
import com.beldedor.playablead.business.recommend.RecommendManager;

/**
 * A playable interstitial, loaded by the RecommendManager under a tag of its own and shown in
 * {@link PlayableAdActivity}.
 */
public class BeldedorPlayableRecommendedInterstitialAd {

    /** The play type of interstitials. */
    static final int PLAY_TYPE = 3;
    static final String ACTION_LOADED = "com.beldedor.playablead.loaded";
    static final String ACTION_LOAD_FAILED = "com.beldedor.playablead.loadFailed";

    private final String zone;
    /**
     * The tag belongs to this instance, e.g. "il-1b6d3586" from the identity hash in hex, and is
     * the key passed in every manager call.
     */
    private final String tag = "il-" + Integer.toHexString(System.identityHashCode(this));
    private PlayableAdListener listener;
    private BroadcastReceiver receiver;

    BeldedorPlayableRecommendedInterstitialAd(String zone) {
        this.zone = zone;
    }

    public void setAdListener(PlayableAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Context context = AppContext.getContext();
        // The receiver is created and registered once, on the first load. Later loads reuse it.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Events for other tags are dropped. So are events that arrive after release
                    // cleared the listener.
                    if (listener == null || !tag.equals(intent.getStringExtra(AdCacheManager.EXTRA_TAG))) {
                        return;
                    }
                    if (ACTION_LOADED.equals(intent.getAction())) {
                        listener.onAdLoaded();
                    } else {
                        listener.onAdLoadFailed();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(ACTION_LOADED);
            filter.addAction(ACTION_LOAD_FAILED);
            // The receiver is not exported, so only broadcasts from inside the app arrive;
            // dispatchEvent limits its intents to this package. Registered without a handler,
            // onReceive runs on the main thread.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        AdCacheManager.getInstance().register(tag);
        RecommendManager manager = RecommendManager.getInstance();
        manager.startLoad(zone);
        manager.onLoadProgress(tag, PLAY_TYPE, true);
    }

    public boolean isReady() {
        return RecommendManager.getInstance().isReady(tag);
    }

    public void show() {
        // A show before the ad is ready does nothing, and no listener call follows.
        if (isReady()) {
            PlayableAdActivity.show(AppContext.getContext(), tag, PLAY_TYPE, listener);
        }
    }

    /** Stops hearing load events. */
    void release() {
        listener = null;
        AdCacheManager.getInstance().unregister(tag);
        // The null check stops a release without a prior load, or a second release, from
        // unregistering a receiver that is not registered.
        if (receiver != null) {
            AppContext.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}

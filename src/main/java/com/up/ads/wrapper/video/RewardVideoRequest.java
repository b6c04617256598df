/*
 * Creates each network adapter once, on the first load, and then sends every adapter a fresh ad
 * request on each load. Results are not pushed back through the load callbacks. Callers find ready
 * networks by asking each adapter through getReadyAdapters. Both methods lock the same instance,
 * so a caller never sees the adapter list half built.
 */
package com.up.ads.wrapper.video;

import android.content.Context;

import com.up.ads.adapter.AffInfo;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.interstitial.networks.InterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.IronSourceInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.NendInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.PlayableInnerInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.PlayableInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.ToutiaoInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.ToutiaoVideoInterstitialAdapter;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Loads a placement's networks: the first load creates an adapter for each of its AffInfos that
 * the network accepts with the context, and every load asks each of them for an ad.
 */
class RewardVideoRequest {

    /**
     * The placement's networks, in order of preference. Their order is the order of the adapters
     * and of the ready list.
     */
    private final List<AffInfo> affInfos;
    /**
     * Stays null until the first load, so getReadyAdapters returns an empty list until then. After
     * that, later loads reuse the same adapters.
     */
    private List<InterstitialAdapter> adapters;

    RewardVideoRequest(List<AffInfo> affInfos) {
        this.affInfos = affInfos;
    }

    synchronized void load(Context context) {
        if (adapters == null) {
            adapters = new ArrayList<InterstitialAdapter>();
            // An AffInfo whose platform has no adapter, or whose adapter's create returned null,
            // is left out. It is never tried again, because the list is built only once.
            for (AffInfo info : affInfos) {
                InterstitialAdapter adapter = create(info.platformName, context);
                if (adapter != null) {
                    // The adapter keeps its AffInfo, which is the network's entry that it loads
                    // and reports with.
                    adapter.affInfo = info;
                    adapters.add(adapter);
                }
            }
        }
        // One id per load round, shared by every adapter in that round, so requests from the same
        // round carry the same requestId.
        String requestId = UUID.randomUUID().toString();
        for (final InterstitialAdapter adapter : adapters) {
            adapter.requestId = requestId;
            // The callback only logs the outcome. Readiness is found later by polling isReady, not
            // from these calls.
            adapter.load(new LoadCallback() {
                @Override
                public void onLoaded(String adId) {
                    LogHelper.debug("reward video network loaded: " + adId);
                }

                @Override
                public void onError(String adId, String message) {
                    LogHelper.warn("reward video network failed: " + adId + " " + message);
                }
            });
        }
    }

    /** The ready adapters, in the placement's order. */
    synchronized List<InterstitialAdapter> getReadyAdapters() {
        // A new list on each call, so a caller can keep it while later loads change the adapters'
        // states.
        List<InterstitialAdapter> ready = new ArrayList<InterstitialAdapter>();
        if (adapters != null) {
            for (InterstitialAdapter adapter : adapters) {
                if (adapter.isReady()) {
                    ready.add(adapter);
                }
            }
        }
        return ready;
    }

    /**
     * Compares platformName with each AdPlatform's name in turn. A name that matches none logs a
     * warning and returns null, so load leaves that AffInfo out.
     */
    private static InterstitialAdapter create(String platformName, Context context) {
        if (AdPlatform.IRONSOURCE.getPlatformName().equals(platformName)) {
            return IronSourceInterstitialAdapter.create(context);
        } else if (AdPlatform.NEND.getPlatformName().equals(platformName)) {
            return NendInterstitialAdapter.create(context);
        } else if (AdPlatform.TOUTIAO.getPlatformName().equals(platformName)) {
            return ToutiaoInterstitialAdapter.create(context);
        } else if (AdPlatform.TOUTIAO_V.getPlatformName().equals(platformName)) {
            return ToutiaoVideoInterstitialAdapter.create(context);
        } else if (AdPlatform.PLAYABLEADS.getPlatformName().equals(platformName)) {
            return PlayableInterstitialAdapter.create(context);
        } else if (AdPlatform.PLAYABLEADS_INNER.getPlatformName().equals(platformName)) {
            return PlayableInnerInterstitialAdapter.create(context);
        }
        LogHelper.warn("reward video: no adapter for " + platformName);
        return null;
    }
}

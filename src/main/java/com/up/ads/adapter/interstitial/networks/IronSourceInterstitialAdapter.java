package com.up.ads.adapter.interstitial.networks;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.up.ads.adapter.AdListenerHolder;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.PlatformSwitch;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Adapter for IronSource demand-only interstitials. create() returns null unless given an
 * Activity, because the SDK is initialised with that Activity.
 */
public class IronSourceInterstitialAdapter extends InterstitialAdapter {

    private String placementId;

    private Activity activity;

    // The IronSource SDK is initialised only once per process.
    private static boolean initialized = false;

    LoadCallback loadCallback;

    ISDemandOnlyInterstitialListener listener = new IronSourceListener(this);

    // The SDK's one listener hears every placement, so each load result goes to the adapter that
    // is loading its placement.
    static final Map<String, IronSourceInterstitialAdapter> loadingAdapters = new ConcurrentHashMap<>();

    public static IronSourceInterstitialAdapter create(Context context) {
        IronSourceInterstitialAdapter adapter = null;
        if (context instanceof Activity){
            adapter = new IronSourceInterstitialAdapter(context);
        } else {
            LogHelper.error("IronsourceInterstitialAdapter newInstance: context is not activity", null);
        }
        return adapter;
    }

    private IronSourceInterstitialAdapter(Context context) {
        activity = (Activity) context;
    }

    // The IronSource listener is global, so the ad listener is kept in a shared holder.
    @Override
    public void setAdListener(BaseAdListener listener) {
        super.setAdListener(listener);
        AdListenerHolder.setInterstitialListener(listener);
    }

    // The shared listener is cleared only while it is this adapter's own.
    @Override
    public void destroy() {
        if (AdListenerHolder.getInterstitialListener() == adCallback) {
            AdListenerHolder.setInterstitialListener(null);
        }
    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public String getType() {
        return AdPlatform.IRONSOURCE.getPlatformName();
    }

    /**
     * Ready only when the SDK holds an ad for the current placementId and the IronSource switch is
     * on.
     */
    @Override
    public boolean isReady() {
        return IronSource.isISDemandOnlyInterstitialReady(placementId) && PlatformSwitch.isIronSourceEnabled();
    }

    @Override
    public void load(LoadCallback callback) {
        if (affInfo == null) {
            LogHelper.warn("IronsourceInterstitialAdapter mAffInfo == null");
        } else if (TextUtils.isEmpty(affInfo.appKey)) {
            LogHelper.warn("IronsourceInterstitialAdapter 配置有错，请检查配置参数");
        } else {
            if (TextUtils.isEmpty(affInfo.placementId)) {
                // An empty placement falls back to "0", so adKey "k" is reported as "k_i_0".
                placementId = "0";
            } else {
                placementId = affInfo.placementId;
            }
            // Stored before the ready shortcut so that later listener events also reach the newest
            // callback.
            loadCallback = callback;
            // Already initialised with an ad waiting: report loaded at once and make no new
            // request.
            if (initialized && isReady()) {
                if (callback != null) {
                    callback.onLoaded(affInfo.adKey + "_i_" + placementId);
                }
                return;
            }

            // Consent is set before init and load so that both calls use it.
            IronSource.setConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));

            // The SDK keeps a single demand-only listener. Each load re-registers it; load results
            // still reach the adapter of their placement, show events the shared listener.
            loadingAdapters.put(placementId, this);
            IronSource.setISDemandOnlyInterstitialListener(listener);
            if (!initialized) {
                // The app key from the first load stays in use for the rest of the process.
                IronSource.initISDemandOnly(activity, affInfo.appKey, IronSource.AD_UNIT.INTERSTITIAL);
                initialized = true;
            }
            IronSource.loadISDemandOnlyInterstitial(placementId);
        }
    }


    @Override
    public void show() {
        if (isReady()) {
            IronSource.showISDemandOnlyInterstitial(placementId);
        }
    }
}

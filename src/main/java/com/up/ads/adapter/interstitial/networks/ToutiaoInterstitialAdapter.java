/*
 * Loads and shows ByteDance interaction interstitials. load checks appId and codeId, sets the app
 * id and package name on the manager from TTAdManagerFactory, and builds an AdSlot from codeId and
 * the display width. It clears adReady, then requests an ad with a ToutiaoInteractionLoadListener,
 * which stores interactionAd and sets adReady on success. show displays the ad once and clears
 * adReady, so another load is needed before the next show.
 */
package com.up.ads.adapter.interstitial.networks;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.LogHelper;

public class ToutiaoInterstitialAdapter extends InterstitialAdapter {

    private Activity activity;

    TTInteractionAd interactionAd;

    /**
     * True only from a successful load until the next show or the start of the next load.
     */
    boolean adReady = false;

    LoadCallback loadCallback;

    /**
     * Returns null when the context is not an Activity, so callers must check the result before
     * use.
     */
    public static ToutiaoInterstitialAdapter create(Context context) {
        ToutiaoInterstitialAdapter adapter = null;
        if (context instanceof Activity){
            adapter = new ToutiaoInterstitialAdapter(context);
        } else {
            LogHelper.error("TTInterstitialAdapter newInstance: context is not activity", null);
        }
        return adapter;
    }

    private ToutiaoInterstitialAdapter(Context context) {
        activity = (Activity) context;
    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void destroy() {
        // adReady is left as it is, but isReady also needs interactionAd, so it stays false after
        // this.
        if (interactionAd != null) {
            interactionAd.setAdInteractionListener(null);
            interactionAd = null;
        }
    }

    @Override
    public String getType() {
        return AdPlatform.TOUTIAO.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // The activity check stops a show on an activity that is finishing.
        return interactionAd != null && adReady && activity != null && !activity.isFinishing();
    }

    @Override
    public void load(LoadCallback callback) {
        if (affInfo == null) {
            LogHelper.warn("TTInterstitialAdapter mAffInfo == null");
        } else if (TextUtils.isEmpty(affInfo.appId) || TextUtils.isEmpty(affInfo.codeId)) {
            LogHelper.warn("TTInterstitialAdapter 配置有错，请检查配置参数");
        } else {
            loadCallback = callback;
            TTAdManager adManager = TTAdManagerFactory.getInstance(activity);
            adManager.setAppId(affInfo.appId);
            adManager.setName(activity.getPackageName());

            TTAdNative adNative = adManager.createAdNative(activity);
            // Width and height both come from the display width, e.g. "1080" gives a 1080 by 1080
            // size. A string that is not a number makes parseInt throw out of load.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(affInfo.codeId)
                    .setImageAcceptedSize(
                            Integer.parseInt(DeviceInfoHelper.getDmWidth(activity)),
                            Integer.parseInt(DeviceInfoHelper.getDmWidth(activity))).build();
            // Cleared before the request, so an ad kept from an earlier load is not reported ready
            // while this load runs.
            adReady = false;

            adNative.loadInteractionAd(adSlot, new ToutiaoInteractionLoadListener(this));
        }
    }

    @Override
    public void show() {
        if (isReady()) {
            interactionAd.showInteractionAd(activity);
            // Cleared right after showing, so the same ad cannot be shown twice.
            adReady = false;
        }
    }
}

/*
 * Loads and shows nend full-board interstitials. load checks the config, builds a loader on the
 * SDK context and hands it a NendLoadListener that carries this load's callback. On success that
 * listener stores the ad in fullBoard and attaches fullBoardListener, which makes isReady true
 * while nend is switched on. show displays the ad on the activity given at creation, and destroy
 * detaches the listener and drops the ad.
 */
package com.up.ads.adapter.interstitial.networks;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.config.PlatformSwitch;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.LogHelper;

import net.nend.android.NendAdFullBoard;
import net.nend.android.NendAdFullBoardLoader;

public class NendInterstitialAdapter extends InterstitialAdapter {

    NendAdFullBoard fullBoard;

    private NendAdFullBoardLoader loader;

    private Activity activity;

    NendAdFullBoard.FullBoardAdListener fullBoardListener = new NendFullBoardListener(this);

    /**
     * Returns null when the context is not an Activity, so callers must check the result before
     * use.
     */
    public static NendInterstitialAdapter create(Context context) {
        NendInterstitialAdapter adapter = null;
        if (context instanceof Activity){
            adapter = new NendInterstitialAdapter(context);
        } else {
            LogHelper.error("NendInterstitialAdapter newInstance: context is not activity", null);
        }
        return adapter;
    }

    private NendInterstitialAdapter(Context context) {
        this.activity = (Activity) context;
    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void destroy() {
        // After this, isReady is false until a later load succeeds.
        if (fullBoard != null) {
            fullBoard.setAdListener(null);
            fullBoard = null;
        }
    }

    @Override
    public String getType() {
        return AdPlatform.NEND.getPlatformName();
    }

    @Override
    public boolean isReady() {
        return (fullBoard != null) && PlatformSwitch.isNendEnabled();
    }

    @Override
    public void load(LoadCallback callback) {
        if (affInfo == null) {
            LogHelper.warn("NendInterstitialAdapter mAffInfo == null");
        } else if (TextUtils.isEmpty(affInfo.apiKey) || affInfo.spotId == 0) {
            LogHelper.warn("NendInterstitialAdapter 配置有错，请检查配置参数");
        } else {
            String apiKey = affInfo.apiKey;
            int spotId = affInfo.spotId;
            // Each load makes a new loader. A failed load leaves any earlier fullBoard in place,
            // so isReady can still be true.
            loader = new NendAdFullBoardLoader(UPAdsSdk.getContext(), spotId, apiKey);
            loader.loadAd(new NendLoadListener(this, callback));
        }
    }

    @Override
    public void show() {
        if (isReady()) {
            fullBoard.show(activity);
        }
    }
}

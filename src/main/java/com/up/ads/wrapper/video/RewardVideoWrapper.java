/*
 * Ties a placement's settings, networks and listeners together. load starts the network requests
 * and, on the first call, a main-looper handler that polls for a ready network and answers the
 * load callback. show marks a show as pending and posts a task to the main thread. isReady(true,
 * ...) picks the first ready adapter into mRewardVideoAdapter, and playAd shows it with a
 * RewardVideoAdListener. That listener, and the reporter, read the mTemp fields and getAffinfoJson
 * after the ad closes.
 */
package com.up.ads.wrapper.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.up.ads.adapter.AffInfo;
import com.up.ads.adapter.interstitial.networks.InterstitialAdapter;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A reward video placement, the app's entry to reward videos: it loads the placement's networks,
 * shows the first ready one, and decides on the reward when the video closes.
 */
public class RewardVideoWrapper {

    final String mPlacement;
    /**
     * The app's placement name for the current show. No code in this class writes it.
     */
    String mCpPlacement;
    final RewardVideoConfig mConfig;
    final RewardVideoRequest mRequest;
    final Context mContext;

    RewardVideoListener mAdListener;
    RewardVideoLoadCallback mAdsCallback;
    /**
     * Non-null once a load has started polling. load starts a new poll only while this is null,
     * which is how later loads join the running poll.
     */
    Handler mHandler;

    /** The network being shown, and what the listener callbacks read of it after it closed. */
    InterstitialAdapter mRewardVideoAdapter;
    /**
     * Read by getAffinfoJson. It is null until something records the shown network, and the JSON
     * is then "{}".
     */
    AffInfo mTempAffInfo;
    String mTempRequestId;

    /** Whether the next open is logged as shown. */
    boolean mLogShowOk;
    /** Whether a show was asked for and has not opened yet. */
    boolean mWaitingShown;

    /**
     * @param context  the Activity that shows the ads (networks that need one are left out
     *                 otherwise)
     * @param affInfos the placement's networks, in the order they are preferred
     */
    public RewardVideoWrapper(Context context, String placement, RewardVideoConfig config, List<AffInfo> affInfos) {
        mContext = context;
        mPlacement = placement;
        mConfig = config;
        mRequest = new RewardVideoRequest(affInfos);
    }

    public void setAdListener(RewardVideoListener listener) {
        mAdListener = listener;
    }

    /**
     * Loads the networks, and polls every 5 seconds, 12 times at most, for a ready one. A load
     * while that polling runs joins it: its callback answers once, when the polling ends.
     */
    public void load(RewardVideoLoadCallback callback) {
        // Each load replaces the callback, so when the running poll ends only the latest caller's
        // callback answers.
        mAdsCallback = callback;
        // The networks are asked again on every call, even while a poll is already running.
        mRequest.load(mContext);
        if (mHandler == null) {
            // The handler runs on the main looper, so polling and the load callback run on the
            // main thread whatever thread called load.
            mHandler = new RewardVideoLoadHandler(this, Looper.getMainLooper());
            // The first check is sent at once. The handler's later polling is not shown here.
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Shows the ready video for the app's placement, on the main thread.
     */
    public void show(String cpPlacement) {
        // Both flags are set before the task is posted, so the task already sees them on the main
        // thread.
        mWaitingShown = true;
        mLogShowOk = true;
        Helper.runOnMainThread(new RewardVideoShowTask(this, cpPlacement));
    }

    /**
     * @param select whether the first ready network becomes the one to show
     * @param log    whether the ready networks are logged
     */
    public boolean isReady(boolean select, boolean log) {
        // This list is the only basis for the answer. The logged names below come from a second
        // query and can differ if a network changes state in between.
        List<InterstitialAdapter> ready = mRequest.getReadyAdapters();
        if (select && !ready.isEmpty()) {
            // The first ready network in the placement's order wins. When none is ready, the
            // previously chosen adapter is kept rather than cleared.
            mRewardVideoAdapter = ready.get(0);
        }
        if (log) {
            LogHelper.debug("reward video ready networks: " + getReadyAffNames());
        }
        return !ready.isEmpty();
    }

    /** The platform names of the ready networks, comma separated. */
    String getReadyAffNames() {
        StringBuilder names = new StringBuilder();
        for (InterstitialAdapter adapter : mRequest.getReadyAdapters()) {
            if (names.length() > 0) {
                names.append(',');
            }
            // With two ready networks the result is their two types joined by a comma. With none
            // it is "".
            names.append(adapter.getType());
        }
        return names.toString();
    }

    /** The shown network as JSON, for the reporter. */
    String getAffinfoJson() {
        // The field is copied to a local, so the null check and the reads use the same object even
        // if the field changes meanwhile.
        AffInfo info = mTempAffInfo;
        if (info == null) {
            return "{}";
        }
        try {
            return new JSONObject().put("platformName", info.platformName).put("adKey", info.adKey)
                    .put("cpPlacementId", info.cpPlacementId).toString();
        } catch (JSONException e) {
            // Any failure to build the JSON yields "{}" rather than an exception.
            return "{}";
        }
    }

    /** Plays the chosen network's ad, listening to it for the reward. */
    void playAd() {
        // Requires an adapter chosen by isReady(true, ...). The listener is attached before show,
        // so no event from the showing ad is missed.
        mRewardVideoAdapter.setAdListener(new RewardVideoAdListener(this));
        mRewardVideoAdapter.show();
    }
}

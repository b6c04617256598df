/*
 * Turns the ad network adapter's lifecycle callbacks into the wrapper's public video listener
 * events, reports and tracking logs, and keeps per-showing state for the reward decision.
 * onAdOpened resets openTime, rewarded, clicked and rewardOnClick, and onAdClicked and
 * onAdRewarded set flags. onAdClosed destroys the adapter, schedules a reload on a worker thread
 * after 60 seconds and posts RewardVideoCloseTask to the main thread, which reads those fields to
 * decide the reward. All state is shared through this object and the wrapper's fields, so an open
 * must precede the close for the flags to describe the current showing.
 */
package com.up.ads.wrapper.video;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.reporter.Reporter;
import com.up.ads.reporter.ReporterConfig;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.TrackingHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class RewardVideoAdListener implements BaseAdListener {
    // Reward on click when the placement's ABT config has rewarded_type 1 (not for ADMOB_NEW).
    private boolean isRewardOnClickType() {
        // Any exception, such as malformed JSON, leaves the result false, and optInt yields 0 when
        // the key is missing, so only an explicit 1 turns on click-based reward. When no aff info
        // is held, the config check still runs.
        boolean ret = false;
        try {
            if (wrapper.mTempAffInfo == null || !wrapper.mTempAffInfo.platformName.equals(AdPlatform.ADMOB_NEW.getPlatformName())) {
                String abtConfig = UPAdsSdk.getAbtConfigString(wrapper.mCpPlacement);
                if (!TextUtils.isEmpty(abtConfig)) {
                    JSONObject mainJson = new JSONObject(abtConfig);

                    int rewardedType = mainJson.optInt("rewarded_type");
                    if (rewardedType == 1) {
                        ret = true;
                    }
                }
            }
        } catch (Throwable e) {}
        return ret;
    }

    @Override
    public void onAdClosed() {
        LogHelper.debug("UPRewardVideoWrapper onAdClosed");

        // Destroy runs before the reload is scheduled, and its failure is swallowed so the reload
        // and close steps still happen.
        if (wrapper.mRewardVideoAdapter != null) {
            try {
                wrapper.mRewardVideoAdapter.destroy();
            } catch (Throwable e) {
                //ignore
            }
        }

        if (wrapper.mRequest != null) {
            final Context cxt = UPAdsSdk.getContext();
            if (cxt != null) {
                // The reload fires 60000 ms later on a worker thread, and only when a request
                // object and an app context exist; otherwise no automatic reload follows the
                // close.
                Helper.runOnWorkThread(new RewardVideoReloadTask(this, cxt), 60000);
            }
        }

        // The reward decision runs on the main thread after this method returns, using the flags
        // set since onAdOpened.
        Helper.runOnMainThread(new RewardVideoCloseTask(this));
    }

    @Override
    public void onAdOpened() {
        LogHelper.debug("UPRewardVideoWrapper onAdOpened");
        // Resetting here makes each showing start unrewarded and unclicked, so flags from an
        // earlier showing cannot carry into this one's close.
        this.openTime = System.currentTimeMillis();
        this.rewarded = false;
        this.rewardOnClick = isRewardOnClickType();
        this.clicked = false;

        if (wrapper.mAdListener != null)
            wrapper.mAdListener.onVideoAdDisplayed();

        if (ReporterConfig.isEnabled()) {
            Reporter.reportShown(wrapper.mPlacement,
                    wrapper.getAffinfoJson(),
                    "did show the video AD.",
                    wrapper.mTempRequestId);
        }

        try {
            // The show-ok event is logged only while mLogShowOk is true, and the flag is cleared
            // first, so a second onAdOpened does not log again unless the flag is set true again.
            if (wrapper.mTempAffInfo != null && wrapper.mLogShowOk) {
                wrapper.mLogShowOk = false;

                Map<String, String> logParams = new HashMap<String, String>();
                if (wrapper.mTempAffInfo != null && wrapper.mTempAffInfo.trackingInfo != null) {
                    logParams.put("__aff_info", URLEncoder.encode(wrapper.mTempAffInfo.trackingInfo, "utf-8"));
                }
                logParams.put("__ad_id", wrapper.mPlacement);
                logParams.put("__cp_ad_id", wrapper.mCpPlacement);
                logParams.put("__req_id", wrapper.mTempRequestId);
                TrackingHelper.build()
                        .setKey("_NEW_RDA_SHOWOK")
                        .addParams(logParams).log();
            }
        } catch (Throwable e) {
            LogHelper.error(e.getMessage());
            TrackingHelper.build().error("UPRewardVideoWrapper onAdOpened: " + e.getMessage());
        } finally {
            // Cleared in finally so a tracking failure cannot leave the wrapper waiting for a
            // show.
            wrapper.mWaitingShown = false;
        }
    }

    @Override
    public void onAdClicked() {
        LogHelper.debug("UPRewardVideoWrapper onAdClicked");
        // Matters only when rewardOnClick is true; in that mode the close task grants the reward
        // exactly when this flag is set.
        this.clicked = true;

        if (wrapper.mAdListener != null)
            wrapper.mAdListener.onVideoAdClicked();

        //reporter
        if (ReporterConfig.isEnabled()) {
            Reporter.reportClicked(wrapper.mPlacement,
                    wrapper.getAffinfoJson(),
                    "mAdListener.onVideoAdClicked() is called: "
                            + ((wrapper.mAdListener != null) ? "YES" : "NO"),
                    wrapper.mTempRequestId);
        }

        try {
            if (wrapper.mTempAffInfo != null) {
                Map<String, String> logParams = new HashMap<String, String>();
                if (wrapper.mTempAffInfo != null && wrapper.mTempAffInfo.trackingInfo != null) {
                    logParams.put("__aff_info", URLEncoder.encode(wrapper.mTempAffInfo.trackingInfo, "utf-8"));
                }
                logParams.put("__ad_id", wrapper.mPlacement);
                logParams.put("__cp_ad_id", wrapper.mCpPlacement);
                logParams.put("__req_id", wrapper.mTempRequestId);
                TrackingHelper.build()
                        .setKey("_NEW_RDA_CLICK")
                        .addParams(logParams).log();
            }
        } catch (Throwable e) {
            LogHelper.error(e.getMessage());
            TrackingHelper.build().error("UPRewardVideoWrapper onAdClicked: " + e.getMessage());
        }
    }

    @Override
    public void onAdRewarded() {
        LogHelper.debug("UPRewardVideoWrapper onAdRewarded");
        // Consulted by the close task only for the networks it lists, and only when click-based
        // reward is off.
        this.rewarded = true;
    }

    final RewardVideoWrapper wrapper;
    /**
     * Wall-clock millis taken at onAdOpened; 0 means no open was seen, which makes the measured
     * watch time 0.
     */
    long openTime;
    boolean rewarded;
    boolean rewardOnClick;
    boolean clicked;

    RewardVideoAdListener(RewardVideoWrapper wrapper) {
        this.wrapper = wrapper;
        this.openTime = 0L;
        this.rewarded = false;
        this.rewardOnClick = false;
        this.clicked = false;
    }
}

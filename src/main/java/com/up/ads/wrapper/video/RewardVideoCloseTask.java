/*
 * Decides, when a rewarded video closes, whether the user earns the reward, then fires the
 * matching listener callback, report and tracking event, and finally the close callback and close
 * event. The listener's fields drive the decision: with click-based reward the clicked flag
 * decides; otherwise the listed networks use the rewarded flag, and every other case compares the
 * measured watch time with the configured minimum. The whole body sits in one try, so an exception
 * at any point skips the remaining callbacks and is only logged as an error.
 */
package com.up.ads.wrapper.video;

import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.reporter.Reporter;
import com.up.ads.reporter.ReporterConfig;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.TrackingHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

// Decides whether the closed video earns a reward and notifies the listener.
class RewardVideoCloseTask implements Runnable {

    @Override
    public void run() {
        try {
            // videoTime is in whole seconds and feeds both the decision and the refusal messages.
            long videoTime = 0L;
            boolean reward = false;

            // In click mode videoTime stays 0, so a refusal reports a watch time of 0 even though
            // time played no part in it.
            if (listener.rewardOnClick) {
                LogHelper.debug("UPRewardVideoWrapper 按照click事件发奖励");
                reward = listener.clicked;
            } else {
                if (listener.openTime > 0) {
                    // Elapsed milliseconds are scaled to seconds and truncated by the cast: an
                    // open 14,999 ms ago gives 14, which fails a minimum of 15, while 15,000 ms
                    // gives 15 and passes.
                    videoTime = (long) ((System.currentTimeMillis() - listener.openTime) * 0.001);
                    // Cleared so a repeated close without a new open measures 0 seconds instead of
                    // reusing the old start.
                    listener.openTime = 0;
                }

                // For these networks the onAdRewarded flag decides the reward, not the measured
                // watch time. Without aff info the watch time decides.
                if (listener.wrapper.mTempAffInfo != null
                        && (listener.wrapper.mTempAffInfo.platformName.equals(AdPlatform.ADMOB.getPlatformName())
                        || listener.wrapper.mTempAffInfo.platformName.equals(AdPlatform.MAIO.getPlatformName())
                        || listener.wrapper.mTempAffInfo.platformName.equals(AdPlatform.NEND.getPlatformName())
                        || listener.wrapper.mTempAffInfo.platformName.equals(AdPlatform.PLAYABLEADS.getPlatformName())
                        || listener.wrapper.mTempAffInfo.platformName.equals(AdPlatform.PLAYABLEADS_INNER.getPlatformName()))) {
                    // The rewarded flag was reset in onAdOpened, so a network that never calls
                    // onAdRewarded after opening gets no reward.
                    reward = listener.rewarded;
                } else {
                    LogHelper.debug("UPRewardVideoWrapper 观看时间：" + videoTime
                            + ", 发奖励的最小观看时间：" + listener.wrapper.mConfig.getMinWatchTime());
                    // The comparison is inclusive; with a minimum of 0 any close rewards, even one
                    // with no recorded open.
                    reward = videoTime >= listener.wrapper.mConfig.getMinWatchTime();
                }
            }

            // Exactly one of onVideoAdReward or onVideoAdDontReward is sent per run, before
            // onVideoAdClosed.
            if (reward) {
                LogHelper.debug("UPRewardVideoWrapper 发奖励, 联盟：" + (listener.wrapper.mTempAffInfo == null ? null : listener.wrapper.mTempAffInfo.platformName));
                if (listener.wrapper.mAdListener != null)
                    listener.wrapper.mAdListener.onVideoAdReward();

                //reporter
                if (ReporterConfig.isEnabled()) {
                    Reporter.reportRewarded(
                            listener.wrapper.mPlacement,
                            listener.wrapper.getAffinfoJson(),
                            "mAdListener.onVideoAdReward() is called: "
                                    + ((listener.wrapper.mAdListener != null) ? "YES" : "NO"),
                            listener.wrapper.mTempRequestId);
                }

                // Tracking failures here are swallowed so that the close callback still follows.
                try {
                    if (listener.wrapper.mTempAffInfo != null) {
                        Map<String, String> logParams = new HashMap<String, String>();
                        if (listener.wrapper.mTempAffInfo != null && listener.wrapper.mTempAffInfo.trackingInfo != null) {
                            logParams.put("__aff_info", URLEncoder.encode(listener.wrapper.mTempAffInfo.trackingInfo, "utf-8"));
                        }
                        logParams.put("__ad_id", listener.wrapper.mPlacement);
                        logParams.put("__cp_ad_id", listener.wrapper.mCpPlacement);
                        logParams.put("__req_id", listener.wrapper.mTempRequestId);
                        TrackingHelper.build()
                                .setKey("_NEW_RDA_REWARDOK")
                                .addParams(logParams).log();
                    }
                } catch (Throwable e) {
                    //ignore
                }

            } else {
                LogHelper.debug("UPRewardVideoWrapper 不发奖励, 联盟：" + (listener.wrapper.mTempAffInfo == null ? null : listener.wrapper.mTempAffInfo.platformName));
                if (listener.wrapper.mAdListener != null)
                    listener.wrapper.mAdListener.onVideoAdDontReward("Video watched time too short, videoTime : " + videoTime);

                //reporter
                if (ReporterConfig.isEnabled()) {
                    Reporter.reportNotRewarded(listener.wrapper.mPlacement,
                            listener.wrapper.getAffinfoJson(),
                            "Video watched time too short, watch Time:" + videoTime
                                    + ", limited time: " + listener.wrapper.mConfig.getMinWatchTime(),
                            listener.wrapper.mTempRequestId);
                }

                try {
                    if (listener.wrapper.mTempAffInfo != null) {
                        Map<String, String> logParams = new HashMap<String, String>();
                        if (listener.wrapper.mTempAffInfo != null && listener.wrapper.mTempAffInfo.trackingInfo != null) {
                            logParams.put("__aff_info", URLEncoder.encode(listener.wrapper.mTempAffInfo.trackingInfo, "utf-8"));
                        }
                        logParams.put("__ad_id", listener.wrapper.mPlacement);
                        logParams.put("__cp_ad_id", listener.wrapper.mCpPlacement);
                        logParams.put("__req_id", listener.wrapper.mRewardVideoAdapter.getRequestId());
                        TrackingHelper.build()
                                .setKey("_NEW_RDA_REWARDNOK")
                                .addParams(logParams).log();
                    }
                } catch (Throwable e) {
                    //ignore
                }

            }

            // Sent after the reward outcome in both branches, so listeners see the outcome before
            // the close.
            if (listener.wrapper.mAdListener != null)
                listener.wrapper.mAdListener.onVideoAdClosed();

            //reporter
            if (ReporterConfig.isEnabled()) {
                Reporter.reportClosed(listener.wrapper.mPlacement,
                        listener.wrapper.getAffinfoJson(),
                        " mAdListener.onVideoAdClosed() is called: "
                                + ((listener.wrapper.mAdListener != null) ? "YES" : "NO"),
                        listener.wrapper.mTempRequestId);
            }

            // Unlike the reward events, a failure in this close log falls to the outer catch,
            // which only logs it.
            if (listener.wrapper.mTempAffInfo != null) {
                Map<String, String> logParams = new HashMap<String, String>();
                if (listener.wrapper.mTempAffInfo != null && listener.wrapper.mTempAffInfo.trackingInfo != null) {
                    logParams.put("__aff_info", URLEncoder.encode(listener.wrapper.mTempAffInfo.trackingInfo, "utf-8"));
                }
                logParams.put("__ad_id", listener.wrapper.mPlacement);
                logParams.put("__cp_ad_id", listener.wrapper.mCpPlacement);
                logParams.put("__req_id", listener.wrapper.mTempRequestId);
                TrackingHelper.build()
                        .setKey("_NEW_RDA_CLOSE")
                        .addParams(logParams).log();
            }
        } catch (Throwable e) {
            LogHelper.error(e.getMessage());
            TrackingHelper.build().error("UPRewardVideoWrapper onAdClosed: " + e.getMessage());
        }
    }

    final RewardVideoAdListener listener;
    RewardVideoCloseTask(RewardVideoAdListener listener) {
        this.listener = listener;
    }
}

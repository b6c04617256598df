/*
 * Carries out one show request for a caller-supplied placement. Depending on config it either
 * grants the reward and closes without playing anything, or, when an adapter is ready, copies the
 * adapter's request id and aff info into the wrapper's mTemp fields that the listener and close
 * task later read, logs show events and plays the ad. When consent must be asked, playback is
 * routed through the privacy prompt activity first.
 */
package com.up.ads.wrapper.video;

import android.content.Context;
import android.content.Intent;

import com.up.ads.UPAdsSdk;
import com.up.ads.reporter.Reporter;
import com.up.ads.reporter.ReporterConfig;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.TrackingHelper;
import com.up.ads.wrapper.activity.UPAccessPrivacyInfoNotifyActivity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

class RewardVideoShowTask implements Runnable {

    @Override
    public void run() {
        try {
            // Stored before anything else so every later report and the listener callbacks of this
            // showing carry this call's placement.
            wrapper.mCpPlacement = cpPlacement;

            if (!wrapper.mConfig.isPlayVideo()) {
                LogHelper.info("根据配置，不播放视频直接向用户发奖励");
                //reporter
                Map<String, String> logParams = new HashMap<String, String>();
                logParams.put("__aff_info", "");
                logParams.put("__ad_id", wrapper.mPlacement);
                logParams.put("__cp_ad_id", wrapper.mCpPlacement);
                // On this path the request id comes from the adapter directly, since
                // mTempRequestId is not refreshed here.
                logParams.put("__req_id", wrapper.mRewardVideoAdapter.getRequestId());
                TrackingHelper.build()
                    .setKey("_NEW_RDA_SHOW_SKIP")
                    .addParams(logParams).log();

                if(wrapper.mAdListener != null) {
                    // Reward and close are sent back to back with no playback, and mWaitingShown
                    // is cleared below so the wrapper stops waiting.
                    wrapper.mAdListener.onVideoAdReward();
                    wrapper.mAdListener.onVideoAdClosed();
                }

                if (ReporterConfig.isEnabled()) {
                    Reporter.reportRewarded(
                            cpPlacement,
                            wrapper.getAffinfoJson(),
                            "According to config, do not play video directly to give the user award.",
                            wrapper.mRewardVideoAdapter.getRequestId());
                }

                wrapper.mWaitingShown = false;
            } else {
                if (wrapper.isReady(true, false) && wrapper.mRewardVideoAdapter != null) {
                    // Copied here so the listener's logs and the close task read the values of the
                    // ad actually being shown.
                    wrapper.mTempRequestId = wrapper.mRewardVideoAdapter.getRequestId();

                    wrapper.mTempAffInfo = wrapper.mRewardVideoAdapter.getAffInfo();
                    //填写CP的PID
                    if(wrapper.mTempAffInfo != null) {
                        // The aff info is tagged with the caller's placement id for the reports
                        // built from it.
                        wrapper.mTempAffInfo.cpPlacementId = wrapper.mCpPlacement;
                    }

                    // Each tracking event has its own try, so a failure in one, such as an
                    // encoding error, neither stops the other nor blocks playback.
                    try {
                        if (wrapper.mTempAffInfo != null) {
                            LogHelper.info("视频广告展示,联盟：" + wrapper.mTempAffInfo.platformName);

                            Map<String, String> logParams = new HashMap<String, String>();
                            if (wrapper.mTempAffInfo != null && wrapper.mTempAffInfo.trackingInfo != null) {
                                logParams.put("__aff_info", URLEncoder.encode(wrapper.mTempAffInfo.trackingInfo, "UTF-8"));
                            }
                            logParams.put("__ad_id", wrapper.mPlacement);
                            logParams.put("__cp_ad_id", wrapper.mCpPlacement);
                            logParams.put("__req_id", wrapper.mTempRequestId);

                            String readyAffNames = wrapper.getReadyAffNames();
                            LogHelper.debug("UPRewardVideoWrapper: 加载成功联盟：" + readyAffNames);
                            logParams.put("__aff_ready", readyAffNames);
                            TrackingHelper.build()
                                    .setKey("_NEW_RDA_SHOW")
                                    .addParams(logParams).log();
                        }
                    } catch (Throwable e) {
                        // ignore
                    }

                    //reporter
                    try {
                        if (wrapper.mTempAffInfo != null) {
                            Map<String, String> logParams = new HashMap<String, String>();
                            if (wrapper.mTempAffInfo != null && wrapper.mTempAffInfo.trackingInfo != null) {
                                logParams.put("__aff_info", URLEncoder.encode(wrapper.mTempAffInfo.trackingInfo, "UTF-8"));
                            }
                            logParams.put("__res_type", wrapper.mRewardVideoAdapter.getResType() + "");
                            logParams.put("__req_id", wrapper.mTempRequestId);
                            TrackingHelper.build()
                                    .setKey("_NEW_RDA_SHOW_RES")
                                    .addParams(logParams).log();
                        }
                    } catch (Throwable e) {
                        //ignore
                    }

                    final Context cxt = UPAdsSdk.getContext();
                    // When consent must be asked, the prompt activity is launched instead and
                    // playback waits for RewardVideoPrivacyCallBack; FLAG_ACTIVITY_NEW_TASK is
                    // needed because the app context is not an activity.
                    if(AccessPrivacyInfoManager.isPrivacyInfoNeedAsk(cxt)) {
                        UPAccessPrivacyInfoNotifyActivity.setCallBack(new RewardVideoPrivacyCallBack(this, cxt));

                        Intent intent = new Intent(cxt, UPAccessPrivacyInfoNotifyActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        cxt.startActivity(intent);
                        // Returning here keeps playAd from running twice, once now and once from
                        // the prompt callback.
                        return;
                    }

                    wrapper.playAd();
                } else {
                    // Nothing is reported to the listener when the ad is not ready, and
                    // mWaitingShown is left as it was.
                    LogHelper.warn("视频广告没有达到显示条件");
                }
            }
        } catch (Throwable e) {
            LogHelper.error(e.getMessage());
            TrackingHelper.build().error("UPRewardVideoWrapper show: " + e.getMessage());
        }
    }

    final RewardVideoWrapper wrapper;
    final String cpPlacement;

    RewardVideoShowTask(RewardVideoWrapper wrapper, String cpPlacement) {
        this.wrapper = wrapper;
        this.cpPlacement = cpPlacement;
    }
}

/*
 * Resumes a pending ad show once the privacy prompt answers: both answers start playback through
 * the show task's wrapper and then store that answer as the SDK's privacy status.
 */
package com.up.ads.wrapper.video;

import android.content.Context;

import com.up.ads.UPAdsSdk;
import com.up.ads.tool.AccessPrivacyInfoManager;

class RewardVideoPrivacyCallBack implements UPAdsSdk.UPAccessPrivacyInfoStatusCallBack {
   final RewardVideoShowTask task;
   final Context context;

   RewardVideoPrivacyCallBack(RewardVideoShowTask task, Context context) {
      this.task = task;
      this.context = context;
   }

   @Override
   public void onAccessPrivacyInfoAccepted() {
      // Playback starts before the status update, so a failing update cannot stop the ad.
      this.task.wrapper.playAd();
      UPAdsSdk.updateAccessPrivacyInfoStatus(this.context, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
   }

   @Override
   public void onAccessPrivacyInfoDefined() {
      this.task.wrapper.playAd();
      UPAdsSdk.updateAccessPrivacyInfoStatus(this.context, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
   }
}

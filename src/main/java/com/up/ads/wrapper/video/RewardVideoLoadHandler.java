/*
 * Polls the wrapper after a load: each message checks readiness and reports success at once,
 * otherwise re-posts itself every 5 seconds up to 12 times, about a minute, before reporting
 * failure; clearing wrapper.mHandler ends the polling.
 */
package com.up.ads.wrapper.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Polls the wrapper's readiness every 5 seconds and reports load success or failure.
class RewardVideoLoadHandler extends Handler {
   final RewardVideoWrapper wrapper;
   int retryCount = 0;

   RewardVideoLoadHandler(RewardVideoWrapper wrapper, Looper looper) {
     super(looper);
     this.wrapper = wrapper;
   }

   @Override
   public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // A ready ad with no callback is not treated as success, so polling continues until the
      // retry limit.
      if(this.wrapper.isReady(true, false) && this.wrapper.mAdsCallback != null) {
         this.wrapper.mAdsCallback.onLoadSuccessed();
         this.wrapper.mHandler = null;
      } else if(this.retryCount < 12) {
         ++this.retryCount;
         if(this.wrapper.mHandler != null) {
            this.wrapper.mHandler.sendEmptyMessageDelayed(0, 5000L);
         }
      } else {
         if(this.wrapper.mAdsCallback != null) {
            this.wrapper.mAdsCallback.onLoadFailed();
         }

         this.wrapper.mHandler = null;
      }

   }
}

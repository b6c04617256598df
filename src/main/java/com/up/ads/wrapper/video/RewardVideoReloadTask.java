/*
 * Reloads the wrapper's ad request with the context captured when the ad closed; onAdClosed
 * schedules it 60 seconds after the close.
 */
package com.up.ads.wrapper.video;

import android.content.Context;

class RewardVideoReloadTask implements Runnable {

    @Override
    public void run() {
        listener.wrapper.mRequest.load(context);
    }

    final RewardVideoAdListener listener;
    final Context context;

    RewardVideoReloadTask(RewardVideoAdListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }
}

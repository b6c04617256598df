package com.beldedor.playablead.business.recommend;

import android.content.Context;

import com.beldedor.playablead.business.AppContext;
import com.beldedor.playablead.business.log.Logger;
import com.beldedor.playablead.network.callback.ErrorCallback;
import com.up.channel.Util;

class ConfigRequestErrorCallback implements ErrorCallback {

    final PlayableRecommendedAdEngine loader;

    ConfigRequestErrorCallback(PlayableRecommendedAdEngine loader) {
        this.loader = loader;
    }

    @Override
    public void onError() {
        Logger.log("downloadRecommendedConfig() request fail: ", true);
        loader.loading = false;
        // Request state is cleared first, exactly as on success.
        loader.configRequest = null;

        // 先检查网络再重试
        boolean needRecall = true;
        Context context = AppContext.getContext();
        if (null != context) {
            if(!Util.isNetworkAvailable(context)) {
                needRecall = false;
            }
        }

        // When offline, sets waitingNetwork and waits for the listener and a scheduled check.
        // Otherwise MSG_REQUEST_GAMES_FAIL retries at once, with no attempt limit here. A null
        // context counts as online.
        if (!needRecall) {
            Logger.log("downloadRecommendedConfig() net is no ready, wait to resume: ", true);
            loader.registerNetworkListener();
            // 检测网络
            loader.waitingNetwork = true;
            loader.scheduleNetworkCheck();
        } else {
            // 直接调用,立即重试
            loader.handler.obtainMessage(PlayableRecommendedAdEngine.MSG_REQUEST_GAMES_FAIL).sendToTarget();
        }
    }
}

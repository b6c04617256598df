package com.beldedor.playablead.business.recommend;

import com.beldedor.playablead.network.callback.ResultCallback;

class ConfigLoadCallback implements ResultCallback {

    final PlayableRecommendedAdEngine loader;

    ConfigLoadCallback(PlayableRecommendedAdEngine loader) {
        this.loader = loader;
    }

    @Override
    public void onResult(Object content) {
        onConfigLoaded((String)content);
    }

    public void onConfigLoaded(String result) {
        // Both loading fields are reset before MSG_RECOMMENDED_API_PARSE hands the raw config string
        // to the handler.
        loader.loading = false;
        loader.configRequest = null;

        // 推荐配置下载成功
        loader.handler.obtainMessage(PlayableRecommendedAdEngine.MSG_RECOMMENDED_API_PARSE, result).sendToTarget();
    }
}

package com.beldedor.playablead.business.recommend;

import com.beldedor.playablead.business.log.Logger;
import com.beldedor.playablead.business.recommend.models.PlayableRecommendedAd;
import com.beldedor.playablead.network.callback.ResultCallback;

/**
 * Validates a downloaded per-ad config string and, if valid, posts it to the loader's handler as
 * MSG_RECOMMEND_GAMECONFIG_PARSE inside an AdConfigHolder.
 */
class ConfigDecodeCallback implements ResultCallback {

    final PlayableRecommendedAdEngine loader;
    final PlayableRecommendedAd ad;

    ConfigDecodeCallback(PlayableRecommendedAdEngine loader, PlayableRecommendedAd ad) {
        this.loader = loader;
        this.ad = ad;
    }

    @Override
    public void onResult(Object content) {
        onConfigDecoded((String)content);
    }

    public void onConfigDecoded(String result) {
     // 校验游戏包配置信息
        boolean valid = loader.isGameConfigValid(result, true);
        if (!valid) {
            // A valid config keeps its id in configuringAdIds until the engine has saved it, so
            // the engine is not idle, and fails no waiting take, in between.
            loader.configuringAdIds.remove(ad.adId);
            Logger.log("互动广告" + ad.adName + "配置下载内容不正确...", true);
            loader.giveUpDownConfig(ad);
        } else {
            PlayableRecommendedAdEngine.AdConfigHolder holder = new PlayableRecommendedAdEngine.AdConfigHolder();
            holder.ad = ad;
            holder.configJson = result;

            // 配置下载成功
            loader.handler.obtainMessage(PlayableRecommendedAdEngine.MSG_RECOMMEND_GAMECONFIG_PARSE, holder).sendToTarget();
        }
    }
}

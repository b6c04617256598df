/*
 * Handles a failed download of one ad's config. The ad's id is first dropped from
 * configuringAdIds. An offline failure parks the ad in the engine's pendingConfigAds list and
 * waits for the network to return. An online failure, or an offline one past the retry limit,
 * hands the ad to giveUpDownConfig.
 */
package com.beldedor.playablead.business.recommend;

import android.content.Context;

import com.beldedor.playablead.business.AppContext;
import com.beldedor.playablead.business.log.Logger;
import com.beldedor.playablead.business.recommend.models.PlayableRecommendedAd;
import com.beldedor.playablead.network.callback.ErrorCallback;
import com.up.channel.Util;

class ConfigErrorCallback implements ErrorCallback {

    final PlayableRecommendedAdEngine loader;
    final PlayableRecommendedAd ad;

    ConfigErrorCallback(PlayableRecommendedAdEngine loader, PlayableRecommendedAd ad) {
        this.loader = loader;
        this.ad = ad;
    }

    @Override
    public void onError() {
        Logger.log("互动广告" + ad.adName + "配置下载失败，准备重新下载...", true);
        loader.configuringAdIds.remove(ad.adId);

        // A null context counts as online, so it gives up at once.
        boolean networkAvailable = true;
        Context context = AppContext.getContext();
        // The network is only checked when both a context and the pending list exist.
        if (null != context && null != loader.pendingConfigAds) {
            if (!Util.isNetworkAvailable(context)) {
                networkAvailable = false;
            }
        }

        // retryCount rises only on this offline path, so an ad gets three queued retries: counts 1
        // to 3 keep it pending, and a fourth offline failure (count 4) removes it and gives up.
        if (!networkAvailable) {
            Logger.log("downloadGameConfig() net is no ready, wait it resume ", true);
            loader.registerNetworkListener();

            // 需要下载的配置文件的次数加1
            ad.retryCount += 1;
            // 超过3次后不再尝试
            if(ad.retryCount <= 3) {
                // 将未下载成功的配置放入队列中等待下次网络可用去下载
                if (!loader.pendingConfigAds.contains(ad)) {
                    // The contains check keeps an ad that fails offline again from being queued a
                    // second time.
                    loader.pendingConfigAds.add(ad);
                }
                // 检测网络
                loader.scheduleNetworkCheck();
            } else {
                // 超过3次后放弃尝试
                if (loader.pendingConfigAds.contains(ad)) {
                    loader.pendingConfigAds.remove(ad);
                }
                loader.giveUpDownConfig(ad);
            }
        } else {
            // Online failures give up at once, whatever the retry count, and clear any earlier
            // queued entry.
            if (loader.pendingConfigAds.contains(ad)) {
                loader.pendingConfigAds.remove(ad);
            }
            loader.giveUpDownConfig(ad);
        }
    }
}

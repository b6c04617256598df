/*
 * Reacts to game-resource download results from the engine's DownQueue, and each result first
 * removes the resource name from downloadingAdIds. A failure raises the request's retryTimes.
 * While online the queue is restarted, and while offline the request is parked in failedResources
 * until the network returns. Past three failures the request is removed from failedResources and
 * the queue, and the failure is reported.
 */
package com.beldedor.playablead.business.recommend;

import android.content.Context;

import com.beldedor.playablead.business.AppContext;
import com.beldedor.playablead.business.log.Logger;
import com.up.ads.tool.down.DownQueue;
import com.up.ads.tool.down.ResQuest;
import com.up.channel.Util;

/**
 * Results for game resource downloads. Success posts MSG_CACHE_FILE_PARSE with the request, and a
 * final failure posts MSG_DOWNLOAD_FAIL with its name.
 */
class ResourceDownloadCallback implements DownQueue.DownCallback {

    final PlayableRecommendedAdEngine loader;

    ResourceDownloadCallback(PlayableRecommendedAdEngine loader) {
        this.loader = loader;
    }

    /**
     * Progress updates are ignored.
     */
    @Override
    public void onReceive(long currentSize, long totalSize, long size) {

    }

    @Override
    public void onDownSuccess(ResQuest res) {
        Logger.log("互动广告资源" + res.name + "下载完成，goto MSG_GAME_RESOURCE_DOWNLOAD_SUCCESS...", true);

        loader.downloadingAdIds.remove(res.name);

        // 资源下载成功
        loader.handler.obtainMessage(PlayableRecommendedAdEngine.MSG_CACHE_FILE_PARSE, res).sendToTarget();
    }

    @Override
    public void onDownFail(Exception e, int code, ResQuest res) {
        res.retryTimes += 1;
        Logger.log("互动广告资源 adid: " + res.name + " 第 " + res.retryTimes + " 次下载失败...", true);

        loader.downloadingAdIds.remove(res.name);

        boolean netWorkUsable = true;
        Context context = AppContext.getContext();
        if (null != context) {
            if(!Util.isNetworkAvailable(context)) {
                netWorkUsable = false;
            }
        }

        // Online retries also need a non-null context: with a null context the first failure
        // counts as online but skips the restart, so it gives up at once.
        if(netWorkUsable) {
            // 假如有尝试3次，就不在尝试,超过3次后需要将其从下载错误队列里面也删除掉
            if(null != context && res.retryTimes <= 3) {
                // 重新放入队列
                loader.downQueue.start();
            } else {
                // Looked up by url so that the copy kept in failedResources for this url is the
                // one removed.
                ResQuest savedRes = loader.findResQuest(res.url);
                if(null != savedRes) {
                    loader.failedResources.remove(savedRes);
                }
                loader.downQueue.deleteDownResquest(res.url);

                // 直接通知错误
                loader.handler.obtainMessage(PlayableRecommendedAdEngine.MSG_DOWNLOAD_FAIL, res.name).sendToTarget();
            }
        } else {
            loader.registerNetworkListener();

            // 超过3次后不再尝试
            if(res.retryTimes <= 3) {
                // 将未下载成功的配置放入队列中等待下次网络可用去下载
                ResQuest savedRes = loader.findResQuest(res.url);
                // Adds the request only once per url, so repeated offline failures do not
                // duplicate it.
                if(null == savedRes) {
                    loader.failedResources.add(res);
                }

                // 检测网络
                loader.scheduleNetworkCheck();
            } else {
                // For example, a request failing offline for the fourth time has retryTimes 4 and
                // is given up here.
                Logger.log("互动广告资源 adid: " + res.name + " 第 " + res.retryTimes + " 次下载失败后，放弃偿试...", true);

                // 超过3次后放弃尝试
                ResQuest savedRes = loader.findResQuest(res.url);
                if(null != savedRes) {
                    loader.failedResources.remove(savedRes);
                }

                loader.downQueue.deleteDownResquest(res.url);

                // 直接通知错误
                loader.handler.obtainMessage(PlayableRecommendedAdEngine.MSG_DOWNLOAD_FAIL, res.name).sendToTarget();
            }
        }
    }
}

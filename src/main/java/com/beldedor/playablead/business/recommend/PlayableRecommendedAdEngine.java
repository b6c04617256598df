/*
 * Manages one zone's recommended playable ads. It loads the zone config from a fresh disk cache or
 * from the network, downloads each ad's own config file and resource package, and answers ad
 * requests with a weighted random pick among the ads that are ready. All state changes run on one
 * HandlerThread through MessageHandler: requestAd, recordPlay and stop only post messages, and
 * network changes post back onto it. Results reach the listener Handler as message 1 (success,
 * carrying a LoadResult) or 2 (failure). Requests that cannot be served yet wait in waitingLoaders
 * until notifyWaitingLoaders serves them or fails them once nothing is in flight.
 */
package com.beldedor.playablead.business.recommend;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.beldedor.playablead.net.ConfigRequest;
import com.beldedor.playablead.system.network.ConnectivityListener;
import com.beldedor.playablead.system.network.ConnectivityMonitor;
import com.beldedor.playablead.business.AppContext;
import com.beldedor.playablead.business.AdCacheManager;
import com.beldedor.playablead.business.ConfigParser;
import com.beldedor.playablead.business.FilePathHelper;
import com.beldedor.playablead.business.RequestParamsBuilder;
import com.beldedor.playablead.business.log.AdConfigStore;
import com.beldedor.playablead.business.log.Logger;
import com.beldedor.playablead.business.recommend.models.LoadResult;
import com.beldedor.playablead.business.recommend.models.PendingTake;
import com.beldedor.playablead.business.recommend.models.PlayableRecommendedAd;
import com.beldedor.playablead.business.recommend.models.PlayableRecommendedAdsConfig;
import com.beldedor.playablead.util.FileIoUtil;
import com.beldedor.playablead.util.StringEncoder;
import com.beldedor.playablead.scene.models.MetaDataModel;
import com.beldedor.playablead.scene.models.PlayableAdModel;
import com.sm.up.decode.UpDecode;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.down.DownQueue;
import com.up.ads.tool.down.ResQuest;
import com.up.ads.tool.http.UrlQuery;
import com.up.channel.UpAnalysis;
import com.up.channel.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 互推广告引擎实现类
 */
final class PlayableRecommendedAdEngine implements ConnectivityListener {


    /**
     * Receives results: what 1 carries a filled LoadResult and what 2 a failed one. It is null
     * after release, and notifyLoadFailed then sends nothing.
     */
    private Handler listener;
    /**
     * Guards executeLoad against starting a second load. It is cleared here when a fresh cache is
     * used or the GAID wait gives up, and isIdle counts it as work still in flight.
     */
    boolean loading;
    /**
     * Every engine method that touches shared state is reached through this handler, so those
     * methods run one at a time on handlerThread.
     */
    MessageHandler handler;
    private HandlerThread handlerThread;
    /**
     * Cleared when the network returns, which also drops the delayed MSG_CHECK_NET_WORK so it no
     * longer fails waiting requests.
     */
    private boolean networkCheckPending;//标志A:请求配置时网络失败了，handler发送了一个延时消息为true
    /**
     * Counts executeReload calls since the last reset; past 5, loading stops and giveUpReload
     * answers the waiting requests.
     */
    private int reloadCount;
    ConfigRequest configRequest; //推广信息请求
    private String zoneName;
    /**
     * Past 6 empty GAID reads, downloadRecommendedConfig stops retrying; executeTakeAd sets it
     * back to 0 for each new request.
     */
    private int gaidRetryCount;          //获取gaid轮询的次数
    /**
     * Doubles as an in-flight marker: a non-empty set keeps isIdle false. saveAdConfig removes an
     * id when its config arrives.
     */
    Vector<String> configuringAdIds = null;     //互推子游戏，下载配置时候的具体游戏ID
    Vector<String> downloadingAdIds = null;     //互推子游戏，下载资源时候的具体游戏ID
    private ConcurrentHashMap<String, PendingTake> loadHolderMap;


    /**
     * Drained by retryGameConfigs, either on MSG_RETRY_GAMECONFIG or when the network comes back;
     * a non-empty list keeps isIdle false.
     */
    Vector<PlayableRecommendedAd> pendingConfigAds = null;   //互推子游戏，下载配置失败的重试列表子游戏列表
    /**
     * Requests that could not be answered at once. They are matched by ownerTag and playType, and
     * removed when a success or a failure is sent.
     */
    private Vector<PendingTake> waitingLoaders = null; //线程安全

    /**
     * Set when a config download failed for lack of network. onNetworkChanged clears it and
     * restarts the zone config download if no load is running.
     */
    boolean waitingNetwork; //互推配置网络失败的标志，网络监听需要，正经一个网络可用性回调，互推配置和互推中单个游戏配置是或资源是网络失败都算这个标志
    /**
     * Makes registerNetworkListener act once; stop sets it too, so a stopped engine never
     * registers again.
     */
    private boolean listenerRegistered;

    /**
     * Message codes dispatched by MessageHandler.handleMessage; each code maps to one engine
     * method.
     */
    private static final int MSG_REQUEST_GAMES = 1;
    private static final int MSG_RELEASE = 2;
    private static final int MSG_REQUEST_GAMES_OK = 3;
    static final int MSG_REQUEST_GAMES_FAIL = 4;
    static final int MSG_RECOMMENDED_API_PARSE = 5;
    private static final int MSG_TAKE_GAME = 6;
    static final int MSG_RECOMMEND_GAMECONFIG_PARSE = 7;
    static final int MSG_CACHE_FILE_PARSE = 8;
    static final int MSG_DOWNLOAD_FAIL = 9;
    private static final int MSG_RELOAD = 10;
    private static final int MSG_RECORD_PLAY = 11;
    private static final int MSG_RETRY_GAMECONFIG = 12;
    private static final int MSG_CHECK_NET_WORK = 13;


    /**
     * Once a GAID has been read, later config downloads skip the GAID wait.
     */
    private boolean gaidReady;                       //具备GAID条件的标志
    /**
     * Makes executeRecommendedConfigLoadFailed report the config failure only once per engine.
     */
    private boolean traceFailSent;                   //Track统计的标志

    /**
     * Set as processCallback on every ResQuest this engine queues, so download progress and
     * results come back here.
     */
    DownQueue.DownCallback downCallback = new ResourceDownloadCallback(this);
    /**
     * The parsed zone config. The ad choice, the TTL checks and the play counts all read it, and
     * it is replaced on every successful parse.
     */
    private PlayableRecommendedAdsConfig recommendedConfig; //互推配置
    DownQueue downQueue;
    /**
     * Resources whose download failed; onNetworkChanged queues them again and downloadGameResource
     * drops a stale entry before queueing the same URL.
     */
    Vector<ResQuest> failedResources;

    /**
     * Starts the worker thread before building the handler on its looper, then posts
     * MSG_REQUEST_GAMES so the first cache read or download runs off the caller's thread.
     */
    PlayableRecommendedAdEngine(String zoneName, Handler listener) {
        this.listener = listener;
        this.zoneName = zoneName;
        handlerThread = new HandlerThread("PlayableRecommendedAdEngineInternal");
        handlerThread.start();
        handler = new MessageHandler(handlerThread.getLooper(), this);
        configuringAdIds = new Vector<>();
        downloadingAdIds = new Vector<>();
        loadHolderMap = new ConcurrentHashMap<>();

        pendingConfigAds = new Vector<>();
        waitingLoaders = new Vector<>();
        downQueue = new DownQueue();
        failedResources = new Vector<>();

        //先检查本地是否有缓存
        handler.obtainMessage(MSG_REQUEST_GAMES).sendToTarget();
    }


    /**
     * Unregisters under the same lock as registerNetworkListener, then drops every queued message
     * so MSG_RELEASE is the last thing the worker runs.
     */
    public void stop() {
        synchronized (this) {
            // A stopped engine hears the network no more, and registers no more.
            listenerRegistered = true;
            ConnectivityMonitor.getInstance().removeListener(this);
        }
        handler.removeCallbacksAndMessages(null);
        handler.obtainMessage(MSG_RELEASE).sendToTarget();
    }

    /**
     * Called by ConnectivityMonitor. On reconnect it cancels the pending offline check, restarts
     * the zone config download if it failed for lack of network, retries per-ad configs, and
     * queues failed resource downloads again.
     */
    @Override
    public void onNetworkChanged(boolean isConnect, boolean isWifi) {
        Logger.log("onNetWorkChanged, connted " + isConnect + ", wifi " + isWifi, true);
        if (isConnect) {
            if (networkCheckPending) {
                networkCheckPending = false;
                handler.removeMessages(MSG_CHECK_NET_WORK);
            }
            if (waitingNetwork) {
                waitingNetwork = false;
                if (!loading) {
                    Logger.log("网络恢复后，再次调用 downloadRecommendedConfig()", true);
                    // Posted rather than called, so the download and its state changes run on the
                    // handler thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadRecommendedConfig();
                        }
                    });
                }
            }
            if (pendingConfigAds != null && pendingConfigAds.size() > 0) {
                Logger.log("网络恢复后，再次发送 MSG_RETRY_GAMECONFIG", true);
                handler.sendEmptyMessage(MSG_RETRY_GAMECONFIG);
            }
            Logger.log("网络恢复后，互推资源下载失败的数量：" + failedResources.size(), true);
            if (failedResources.size() > 0) {
                // Copies, then clears before queueing, so a resource that fails again can be added
                // back to failedResources without being lost.
                List<ResQuest> failedResources4TryAgain = new ArrayList<>(failedResources);
                failedResources.clear();
                for (ResQuest resQuest : failedResources4TryAgain) {
                    downQueue.addDownResQuest(resQuest);
                }
                if (!downQueue.isDowning()){
                    Logger.log("网络恢复后，互推资源恢复下载", true);
                    downQueue.start();
                }
                else
                    Logger.log("网络恢复后，互推资源正在下载，失败资源置后进行", true);
            } else {
                // With nothing to retry, the queue is still restarted when it is stopped or has
                // requests left over.
                if (!downQueue.isDowning() || downQueue.isHasNext()) {
                    downQueue.start();
                }
            }
        }
    }

    /**
     * Keeps at most one check pending: an earlier one is removed, and the new one fires 10000 ms
     * (10 s) from now.
     */
    final void scheduleNetworkCheck() {
        Logger.log("toCheckNetworkAfterSometime() send: " + networkCheckPending, true);
        if (networkCheckPending) {
            handler.removeMessages(MSG_CHECK_NET_WORK);
        }
        handler.sendEmptyMessageDelayed(MSG_CHECK_NET_WORK, 10000);
        networkCheckPending = true;
    }

    /**
     * Starts the shared monitor first if it is not running, since without it this listener would
     * receive no change events.
     */
    final synchronized void registerNetworkListener() {
        if (!listenerRegistered) {
            listenerRegistered = true;
            //no this operation, listener may not receive network change message
            if (!ConnectivityMonitor.getInstance().isStarted()) {
                Context context = AppContext.getContext();
                ConnectivityMonitor.getInstance().start(context);
            }
            ConnectivityMonitor.getInstance().addListener(this);
        }
    }

    /**
     * Reads the cached config for zoneName. If it parses and its age in seconds is within ttl, it
     * is used; otherwise the file is deleted or ignored and downloaded again. Example: updateTime
     * one hour ago gives 3600 s, and with ttl 1800 the cache is stale and is deleted.
     */
    private void executeLoad() {
        if (!loading) {
            loading = true;
            waitingNetwork = false;

            Context context = AppContext.getContext();
            String filePath = null;
            if (context != null) {
                filePath = FilePathHelper.getConfigPath(context, zoneName + ".json");
            } else {
                return;
            }
            String cacheContents = FileIoUtil.read(filePath);
            if (!TextUtils.isEmpty(cacheContents)) {
                recommendedConfig = ConfigParser.parseAdsConfig(cacheContents);
                if (recommendedConfig != null) {
                    int diffsec = elapsedSeconds(recommendedConfig.updateTime);
                    if (diffsec > recommendedConfig.ttl) {
                        Logger.log("executeLoad() 配置已失效,重新下载配置, diftime: " + diffsec + ", ttl: " + recommendedConfig.ttl, true);
                        File file = new File(filePath);
                        if (file.exists())
                            file.delete();
                        downloadRecommendedConfig();
                    } else {
                        Logger.log("executeLoad() 读取缓存配置...", true);
                        // Cleared before posting so that onConfigLoaded and later requests see no
                        // load in flight.
                        loading = false;
                        handler.obtainMessage(MSG_REQUEST_GAMES_OK, recommendedConfig).sendToTarget();
                    }
                } else {
                    //重新下载更新的配置
                    Logger.log("executeLoad() 缓存配置文件损坏，重新下载...", true);
                    downloadRecommendedConfig();
                }
            } else {//重新下载更新的配置
                Logger.log("executeLoad() 无缓存配置，开始下载配置...", true);
                downloadRecommendedConfig();
            }
        }
    }

    /**
     * Only posts; the count change and file write happen in updatePlayedTimes on the worker
     * thread.
     */
    void recordPlay(String adId) {
        handler.obtainMessage(MSG_RECORD_PLAY, adId).sendToTarget();
    }

    /**
     * Bundles the request into a PendingTake and hands it to executeTakeAd on the worker thread.
     */
    void requestAd(String ownerTag, int playType, boolean needCallback) {
        PendingTake pendingTake = new PendingTake();
        pendingTake.ownerTag = ownerTag;
        pendingTake.playType = playType;
        pendingTake.needCallback = needCallback;
        handler.obtainMessage(MSG_TAKE_GAME, pendingTake).sendToTarget();
    }

    /**
     * Runs 10 s after scheduleNetworkCheck if the device is still offline. Requests that cached
     * ads can serve are served first (status 1); every other waiting request then gets a failure,
     * and the list is emptied.
     */
    private void executeCheckNetwork() {
        Logger.log("call executeCheckNetwork()  ", true);
        Context context = AppContext.getContext();
        if (context != null && !Util.isNetworkAvailable(context)) {
            notifyWaitingLoaders(1);
            Logger.log("call executeCheckNetwork()  left failed call size: " + waitingLoaders.size(), true);
            if (waitingLoaders.size() > 0) {
                List<PendingTake> failCallList = new ArrayList<>(waitingLoaders);
                for (PendingTake loader : failCallList) {
                    notifyLoadFailed(loader);
                }
                if (waitingLoaders.size() > 0) {
                    waitingLoaders.clear();
                }
            }
        }
    }

    /**
     * All five markers must be present, so a body that merely mentions one of them is still
     * treated as a payload.
     */
    private boolean isHtmlError(String cacheContents) {
        return !TextUtils.isEmpty(cacheContents) && cacheContents.contains("<!DOCTYPE html>") && cacheContents.contains("<html>") && cacheContents.contains("</html>") && cacheContents.contains("<body>") && cacheContents.contains("</body>");
    }

    /**
     * Handles the zone config response. An empty or HTML body, or one that fails to parse after
     * decoding, counts as a failed attempt through executeReload. On success it resets the retry
     * count, starts analytics, records the ad ids, writes the config body to the cache that
     * executeLoad reads, and posts MSG_REQUEST_GAMES_OK.
     */
    private void executeRecommendConfigParse(String responseBody) {
        Logger.log("executeRecommendConfigParse() config got, start to check it...", true);
        if (TextUtils.isEmpty(responseBody) || isHtmlError(responseBody)) {
            Logger.log("executeRecommendConfigParse() response error context, so try to run executeReload()", true);
            executeReload();
        } else {
            String decryptStr = UpDecode.decodeTextForString(responseBody, null);
            recommendedConfig = ConfigParser.parseAdsConfig(decryptStr);
            if (recommendedConfig == null) {
                //解析出现错误，按照失败处理，重新执行
                Logger.log("executeRecommendConfigParse() fail to parse config, so try to run executeReload()", true);
                executeReload();
            } else {
                //reset counter
                resetReloadCount();

                String jsonBody = ConfigParser.getConfigBody(decryptStr);
                Context context = AppContext.getContext();
                if (context != null) {

                    // 初始化数据接口
                    UpAnalysis.init(context, String.valueOf(recommendedConfig.appId), String.valueOf(recommendedConfig.channelId));
                    AdConfigStore.trackConfigUpdated(context, "");
                    //store config's ad ids
                    saveAdIds(context, recommendedConfig);

                    String configStoragePath = FilePathHelper.getConfigPath(context, zoneName + ".json");
                    Logger.log("executeRecommendConfigParse() saved path: " + configStoragePath);
                    if (configStoragePath != null) {
                        FileIoUtil.write(jsonBody, configStoragePath);
                    }
                    Logger.log("executeRecommendConfigParse(),send MSG_REQUEST_GAMES 下载互动广告(配置与资源)...", true);
                    //解析成功进入下一步
                    handler.obtainMessage(MSG_REQUEST_GAMES_OK, recommendedConfig).sendToTarget();
                }
            }
        }
    }

    /**
     * Retries through executeReload every time, but reports the failure to AdConfigStore only the
     * first time.
     */
    final private void executeRecommendedConfigLoadFailed() {
        Logger.log("call executeRecommendedConfigLoadFailed() tracefail: " + traceFailSent, true);
        executeReload();
        if (!traceFailSent) {
            traceFailSent = true;
            Context context = AppContext.getContext();
            if (context != null) {
                AdConfigStore.trackConfigFailed(context, "");
            }
        }
    }

    /**
     * Each call counts one attempt: attempts 1 to 5 run executeLoad again. Example: with
     * reloadCount at 5, the sixth call raises it to 6 and goes to giveUpReload.
     */
    private void executeReload() {
        Logger.log("call executeReload() " + reloadCount, true);
        reloadCount++;
        if (reloadCount <= 5) {
            executeLoad();
        } else {
            giveUpReload();
        }
    }

    /**
     * The list is cleared before the loop, so afterwards it holds only ads that are queued again
     * after this retry; ads whose config has arrived meanwhile are skipped.
     */
    private void retryGameConfigs() {
        if (pendingConfigAds != null && pendingConfigAds.size() > 0) {
            List<PlayableRecommendedAd> retryConfigs =
                    new ArrayList<>(pendingConfigAds);
            //clear old list
            pendingConfigAds.clear();
            //run down game config
            for (PlayableRecommendedAd pendingAd : retryConfigs) {
                if (!isConfigCached(pendingAd)) {
                    downloadGameConfig(pendingAd);
                }
            }
        }
    }

    /**
     * Runs after a resource download finishes. A parseResource result of 0 lets waiting requests
     * be served or failed (status 2); any other result only fails them once the engine is idle
     * (status 0).
     */
    final private void executeCacheResource(Object holder) {
        //1.重新设置loader次数
        resetReloadCount();

        //2.缓存文件名
        ResQuest quest = (ResQuest) holder;
        Context context = AppContext.getContext();
        if (context != null) {
            String cachePath = FilePathHelper.getCachePath(context);
            int parseFileResult = AdCacheManager.getInstance().parseResource(context, quest, cachePath);
            Logger.log("call executeCacheResource() parseFileResult: " + parseFileResult, true);
            if (parseFileResult == 0) {
                notifyWaitingLoaders(2);
            } else {
                notifyWaitingLoaders(0);
            }

        }
    }

    /**
     * Only records the failure with the ad id; queueing the resource again is left to
     * onNetworkChanged.
     */
    final private void executeResourceDownloadFailed(String adId) {
        Logger.log("call executeResourceDownloadFailed() name: " + adId, true);
        Context context = AppContext.getContext();
        if (context == null)
            return;
        AdConfigStore.trackResourceFailed(context, adId, "");
    }

    /**
     * With no ready ad of this play type, a callback request is queued and a fresh load starts
     * with both retry counters reset. With ready ads but a stale config and no load running, the
     * request is queued and the config reloaded. Otherwise an ad is chosen now, and missing ads
     * are topped up. A request without needCallback is never queued, so it gets no later answer.
     */
    final private void executeTakeAd(PendingTake pendingTake) {
        if (!hasReadyAd(pendingTake.playType)) {
            if (pendingTake.needCallback) {
                Logger.log("call executeTakeAd(), need callback", true);
                if (!containsLoader(pendingTake)) {
                    addLoader(pendingTake);
                    Logger.log("call executeTakeAd(), insert loadholder , size: " + waitingLoaders.size(), true);
                }
            }
            gaidRetryCount = 0;
            resetReloadCount();
            executeReload();
        } else {
            int diffsec = elapsedSeconds(recommendedConfig.updateTime);
            if (!loading && diffsec > recommendedConfig.ttl) {
                if (!containsLoader(pendingTake)) {
                    addLoader(pendingTake);
                    Logger.log("call executeTakeAd(), insert loadholder , size: " + waitingLoaders.size(), true);
                }
                resetReloadCount();
                executeReload();
            } else {
                Logger.log("call executeTakeAd(), is game ready", true);
                chooseAd(pendingTake);
                if (!loading)
                    checkAllAdsDone();
            }
        }
    }


    /**
     * Paths are filled in first because downloadGameResource builds its save path from
     * ad.downloadPath. Each ad missing its config or resource gets a download, and if any ad
     * already has both, waiting requests are served at once.
     */
    final private void onConfigLoaded(PlayableRecommendedAdsConfig config) {
        //1.构建下载目录
        prepareAdPaths(config);

        //2. 初始化数据接口
        AdCacheManager.getInstance().initAds(AppContext.getContext(), config.ads);

        List<PlayableRecommendedAd> ads = config.ads;
        clearRetryList();
        if (ads != null && ads.size() > 0) {
            boolean hasConfigReady = false;
            for (int i = 0; i < ads.size(); i++) {
                PlayableRecommendedAd playableRecommendedAd = ads.get(i);
                boolean isConfigCached = isConfigCached(playableRecommendedAd);
                boolean isResourceCached = isResourceCached(playableRecommendedAd);

                if (!isConfigCached) {
                    downloadGameConfig(playableRecommendedAd);
                }
                if (!isResourceCached) {
                    downloadGameResource(playableRecommendedAd);
                }
                if (isConfigCached && isResourceCached)
                    hasConfigReady = true;
            }

            if (hasConfigReady)
                notifyWaitingLoaders(2);
        }
    }

    /**
     * Needs a GAID: it waits 200 ms once, and if the GAID is still empty it schedules MSG_RELOAD;
     * the seventh empty attempt gives up and answers waiting requests. One ConfigRequest is
     * reused, and a call while it is running returns without sending.
     */
    private void downloadRecommendedConfig() {
        Context context = AppContext.getContext();
        if (context != null) {
            if (!gaidReady) {
                String gaid = DeviceInfoHelper.getGaid(context);
                if (TextUtils.isEmpty(gaid)) {
                    try {
                        Logger.log("gaid is empty, wait it got ...", true);
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        gaid = DeviceInfoHelper.getGaid(context);
                    }
                }

                // Example: gaidRetryCount goes from 6 to 7, which exceeds 6, so waiting requests
                // are answered with status 2 instead of another retry.
                if (TextUtils.isEmpty(gaid)) {// 获取不到GAID时延迟重试，超过次数后放弃，等下次调用时候重试
                    Logger.log("gaid is still empty, so wait next time", true);
                    loading = false;
                    if (++gaidRetryCount > 6) {
                        Logger.log("gaid is still empty, but did try many times, so give up.", true);
                        notifyWaitingLoaders(2);
                    } else {
                        resetReloadCount();
                        scheduleReload();
                    }
                    return;
                }
                Logger.log("gaid has got ...", true);
                gaidReady = true;
            }
            // The region flag picks one of two base hosts; the per-ad config request uses the same
            // choice.
            boolean isOverseas = AdCacheManager.getInstance().isOverseas("BeldedorPlayableRecommendedAd");
            String baseApiUrl = isOverseas ? "http://api-global.example" : "http://api-cn.example";
            Uri.Builder builder = Uri.parse(baseApiUrl).buildUpon();
            builder.appendEncodedPath("hutui_ads");

            // Package name and SDK version go in the query string, while the zone's request
            // parameters are sent encoded in the body.
            String url = builder.toString() + "?"
                    + "__pkg=" + context.getPackageName()
                    + "&__sdk_ver=" + FilePathHelper.SDK_VERSION;


            if (configRequest == null) {
                configRequest = new ConfigRequest(url);
            }
            if (configRequest.isRunning()) {
                return;
            }
            final ConfigLoadCallback configLoadCallback = new ConfigLoadCallback(this);
            final ConfigRequestErrorCallback errorCallback = new ConfigRequestErrorCallback(this);

            //构建请求参数
            HashMap<String, String> requestParams = RequestParamsBuilder.build(context, zoneName);
            UrlQuery urlQuery = new UrlQuery().addParams(requestParams);
            String body = UpDecode.encodeTextForString(urlQuery.toString(), null);
            configRequest.setBody(body);
            configRequest.setCallback(configLoadCallback);
            configRequest.setErrorCallback(errorCallback);
            configRequest.execute();
            Logger.log("downloadRecommendedConfig()  url: " + url, true);
            Logger.log("downloadRecommendedConfig() body: " + body, true);
            Logger.log("downloadRecommendedConfig() zone: " + isOverseas, true);
        }
    }



    /**
     * Fetches one ad's config file with its own ConfigRequest, at most once while in flight per
     * adId, since several ad types can share one game. The id is recorded before the context
     * check.
     */
    private void downloadGameConfig(final PlayableRecommendedAd item) {
        if (!configuringAdIds.contains(item.adId)) {         //同一个游戏的不同类型或者重复调用某一类型，只需要下载一次游戏配置
            configuringAdIds.add(item.adId);
            Context context = AppContext.getContext();
            if (context == null)
                return;
            String pkgName = context.getPackageName();
            boolean isOverseas = AdCacheManager.getInstance().isOverseas("BeldedorPlayableRecommendedAd");
            String baseApiUrl = isOverseas ? "http://api-global.example" : "http://api-cn.example";
            Uri.Builder builder = Uri.parse(baseApiUrl).buildUpon();
            builder.appendEncodedPath("video_ads");
            String finalUrl = builder.toString() + "?"
                    + "__pkg=" + pkgName
                    + "&__sdk_ver=" + FilePathHelper.SDK_VERSION
                    + "&__ad_business=recommend&ht_ad_type=" + item.adType + "&__ad_id=" + item.adId;

            ConfigDecodeCallback configLoadCallback = new ConfigDecodeCallback(this, item);
            ConfigErrorCallback errorCallback = new ConfigErrorCallback(this, item);
            HashMap<String, String> requestParams = RequestParamsBuilder.build(context, zoneName);
            UrlQuery urlQuery = new UrlQuery().addParams(requestParams);
            String body = UpDecode.encodeTextForString(urlQuery.toString(), null);
            Logger.log("downloadGameConfig() down ad config  url: " + finalUrl, true);
            Logger.log("downloadGameConfig() down ad config body: " + body, true);
            Logger.log("downloadGameConfig() down ad config isOverseas: " + isOverseas, true);

            ConfigRequest request = new ConfigRequest(finalUrl);
            request.setBody(body);
            request.setCallback(configLoadCallback);
            request.setErrorCallback(errorCallback);
            request.execute();
        }
    }

    /**
     * True only when the text is non-empty, not an HTML page (checked before and after the
     * optional decode), and parses as JSON whose "code" is 200. Any exception yields false.
     */
    boolean isGameConfigValid(String configResult, boolean needDecode) {
        boolean isValid = false;

        if (!TextUtils.isEmpty(configResult) && !isHtmlError(configResult)) {
            try {
                if (needDecode) {
                    configResult = UpDecode.decodeTextForString(configResult, null);
                }

                if (!TextUtils.isEmpty(configResult) && !isHtmlError(configResult)) {
                    JSONObject jo = new JSONObject(configResult);
                    int resultCode = jo.optInt("code");
                    if (resultCode == 200) {
                        isValid = true;
                    } else {
                        String msg = jo.optString("msg");
                        Logger.log("call isGameConfigRight() Ad Config 内容不正确，code: " + resultCode, true);
                        Logger.log("call isGameConfigRight() Ad Config 内容不正确，msg: " + msg, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isValid;
    }

    /**
     * Names that contain a path separator or are "." or ".." are refused, so the save path stays
     * in the download folder. At most one download per adId is queued, and a failed entry with the
     * same URL is dropped first so the file is not queued twice.
     */
    private void downloadGameResource(final PlayableRecommendedAd item) {
        if (!isPlainFileName(item.adName) || !isPlainFileName(item.getFileName())) {
            Logger.log("downloadGameResource() invalid file name for ad: " + item.adId, true);
            return;
        }
        if (!downloadingAdIds.contains(item.adId)) { //同一个游戏不同类型或则重复的某个类型只需要下载一次资源文件
            downloadingAdIds.add(item.adId);

            if (failedResources.size() > 0) {
                ResQuest existingQuest = findResQuest(item.resourceUrl);
                if (existingQuest != null)
                    failedResources.remove(existingQuest);
            }
            String name = item.adName;
            // A name without an extension gets ".zgp".
            if (!name.contains(".")) {
                name = name + ".zgp";
            }
            ResQuest quest = new ResQuest();
            quest.url = item.resourceUrl;
            // A fileSize that is not a decimal integer throws here, and the exception ends the
            // current message inside handleMessage.
            quest.fileSize = Integer.parseInt(item.fileSize);
            quest.savepath = item.downloadPath + File.separator + name;
            quest.name = item.adId;
            quest.processCallback = downCallback;
            downQueue.addDownResQuest(quest);
            if (!downQueue.isDowning())
                downQueue.start();
        }
    }

    /**
     * Linear search by exact URL; entries with a null URL never match, and null is returned when
     * nothing matches.
     */
    ResQuest findResQuest(String url) {
        for (ResQuest resQuest : failedResources) {
            if (resQuest.url != null && resQuest.url.equals(url)) {
                return resQuest;
            }
        }
        return null;
    }

    /*
    先进行一下决策判断
    *
     */
    private void chooseAd(PendingTake pendingTake) {
        // Candidates must be under their play limit, match the play type, and have both resource
        // and config cached; a missing piece starts its download instead. Example: three ready ads
        // with weights 2, 3 and 5 give a total of 10 for takeGameRandomly.
        List<PlayableRecommendedAd> ads = recommendedConfig.ads;
        ArrayList<PlayableRecommendedAd> takingList = new ArrayList<>();
        int playTimesTotal = 0;

        for (int i = 0; i < ads.size(); i++) {
            PlayableRecommendedAd itemAd = ads.get(i);
            if (itemAd.playedTimes < itemAd.playedTimesLimit) {
                if (matchesPlayType(itemAd.adType, pendingTake.playType)) {
                    if (!isResourceCached(itemAd)) {//没有资源就下载资源
                        downloadGameResource(itemAd);
                    } else if (!isConfigCached(itemAd)) {//没有配置文件就下载配置
                        downloadGameConfig(itemAd);
                    } else {
                        playTimesTotal += itemAd.weight;
                        takingList.add(itemAd);
                    }
                }
            } else {
                Logger.log("互动广告" + itemAd.adName + "今日播放次数已达上限", true);
            }
        }

        // A positive total is required because Random.nextInt throws for a bound of 0; candidates
        // that all weigh 0 lead to a failure.
        if (takingList.size() > 0 && playTimesTotal > 0)
            takeGameRandomly(pendingTake, takingList, playTimesTotal);
        else
            notifyLoadFailed(pendingTake);
    }

    /*
    如果还没有检查完，再次去下载配置或资源，下载都还失败一次，此时的检查没意义
     */
    private void checkAllAdsDone() {
        // Fills gaps: a missing config is requested unless it is in flight or queued for retry,
        // and a missing resource is requested only while no failed or queued downloads remain.
        Logger.log("call toCheckAllAdsDone() ", true);
        prepareAdPaths(recommendedConfig);
        List<PlayableRecommendedAd> ads = recommendedConfig.ads;
        if (ads != null && ads.size() > 0) {
            for (int i = 0; i < ads.size(); i++) {
                PlayableRecommendedAd page = ads.get(i);
                boolean isConfigCached = isConfigCached(page);
                boolean isResourceCached = isResourceCached(page);

                if (!isConfigCached) {
                    if (!configuringAdIds.contains(page.adId) && !pendingConfigAds.contains(page)) {
                        Logger.log("toCheckAllAdsDone() now run downloadGameConfig()  ", true);
                        downloadGameConfig(page);
                    }
                }

                if (!isResourceCached) {
                    if (failedResources.size() == 0 && !downQueue.isHasNext()) {
                        Logger.log("toCheckAllAdsDone() now run downloadGameResource()  ", true);
                        downloadGameResource(page);
                    }
                }
            }
        }
    }

    /**
     * True when at least one ad matches the type and has both its config file and a non-empty
     * resource directory on disk.
     */
    boolean hasReadyAd(int adType) {
        boolean hasPlayable = false;
        if (recommendedConfig != null) {
            List<PlayableRecommendedAd> ads = recommendedConfig.ads;
            if (ads != null && ads.size() > 0) {
                for (int i = 0; i < ads.size(); i++) {
                    PlayableRecommendedAd itemAd = ads.get(i);
                    if (matchesPlayType(itemAd.adType, adType) && isConfigCached(itemAd) && isResourceCached(itemAd)) {
                        hasPlayable =  true;
                        break;
                    }
                }
            }
        }
        return hasPlayable;
    }

    /**
     * Whole seconds since configTime; example: 90500 ms elapsed gives 90. Integer division
     * truncates.
     */
    private int elapsedSeconds(long configTime) {
        long nowMillis = System.currentTimeMillis();
        return (int) ((nowMillis - configTime) / 1000L);
    }

    //广告配置文件是否已存在
    private boolean isConfigCached(PlayableRecommendedAd item) {
        // An adId that does not form a bare file name with ".json" counts as not cached, so no
        // path outside the config folder is checked.
        Context context = AppContext.getContext();
        if (context != null && isPlainFileName(item.adId + ".json")) {
            String configFilePath = FilePathHelper.getAdConfigPath(context, item.adId + ".json");
            File configFile = new File(configFilePath);
            return configFile.exists();
        }
        return false;
    }

    //广告解压完成的目录里是否有文件
    private boolean isResourceCached(PlayableRecommendedAd item) {
        // The resource counts as cached only when its unpacked directory exists and lists at least
        // one entry.
        Context context = AppContext.getContext();
        if (context != null && isPlainFileName(item.getFileName())) {
            File parent = new File(FilePathHelper.getResourcePath(context, item.getFileName()));
            return parent.exists() && parent.list() != null && parent.list().length > 0;
        }
        return false;
    }

    //按权重随机选出一个互动广告
    private void takeGameRandomly(PendingTake pendingTake, ArrayList<PlayableRecommendedAd> list, int playTimesTotal) {
        // Picks rNum in 1..total and walks the running weight sum. Example: weights 2, 3, 5 take
        // rNum 1–2 to the first ad, 3–5 to the second and 6–10 to the third; an ad of weight 0
        // never wins.
        Logger.log("call takeGameRandomly()", true);
        Random random = new Random(); //随机出一个数，看在哪个区间
        int rNum = random.nextInt(playTimesTotal)+1;
        int rAdNum = 0;
        for (int i = 0; i < list.size(); i++) {
            PlayableRecommendedAd itemAd = list.get(i);
            rAdNum += itemAd.weight;
            if (rNum <= rAdNum) {
                takeGame(pendingTake, itemAd);
                break;
            }
        }
    }

    /**
     * Loads, decodes and parses the chosen ad's config file. A parse failure deletes the file,
     * requests it again and fails this request; a model without a plain file name also fails it.
     */
    private void takeGame(PendingTake pendingTake, PlayableRecommendedAd item) {
        //1.取出广告配置文件
        Context context = AppContext.getContext();
        String adConfigPath = FilePathHelper.getAdConfigPath(context, item.adId + ".json");
        Logger.log("call takeGame()， adConfigPath：" + adConfigPath, true);
        String configContents = FileIoUtil.read(adConfigPath);
        configContents = UpDecode.decodeTextForString(configContents, null);
        MetaDataModel metaDataModel = ConfigParser.parseMetaData(configContents);

        if (metaDataModel != null) {
            metaDataModel.setRequestInfo(zoneName, pendingTake.ownerTag, pendingTake.playType, "");
            prepareModelPaths(metaDataModel);
            PlayableAdModel targetAdModel = null;
            List<PlayableAdModel> adModels = metaDataModel.adModels;
            if (item.adType == 3) { //根据游戏的配置选择正真播放的游戏，没有匹配时取最后一个
                if (adModels != null) {
                    // If no model matches the requested offer type, the loop ends with the last
                    // model selected.
                    for (int i = 0; i < adModels.size(); i++) {
                        targetAdModel = adModels.get(i);
                        if (matchesOfferType(targetAdModel.offerType, pendingTake.playType)) {
                            break;
                        }
                    }
                }
            } else if (adModels != null && adModels.size() > 0) {
                targetAdModel = adModels.get(0);
            }

            if (targetAdModel != null && isPlainFileName(targetAdModel.fileName)) {
                targetAdModel.adId = item.adId;
                prepareGame(item.adId, pendingTake, targetAdModel);
            } else { //出现了问题
                notifyLoadFailed(pendingTake);
            }
        } else { //此处可能是文件损坏了
            File configFile = new File(adConfigPath);
            if (configFile.exists())
                configFile.delete();
            //需要重新解析配置这个事可以放在定时器里开始
            downloadGameConfig(item);
            notifyLoadFailed(pendingTake);
        }
    }

    /**
     * Serves waiting requests from cached ads where possible and fails the rest once the engine is
     * idle.
     */
    private void giveUpReload() {
        Logger.log("call giveUpReload()", true);
        notifyWaitingLoaders(2);
    }

    /**
     * Fails waiting requests only when nothing is left to hope for: no config downloads in flight
     * or queued for retry, this ad's config absent, and no ready ad of its type. Each request is
     * checked again for its own play type.
     */
    void giveUpDownConfig(PlayableRecommendedAd ad) {
        Logger.log("call giveUpDownConfig()", true);
        if (ad != null) {
            Logger.log("giveUpDownConfig adId " + ad.adId, true);
            Logger.log("giveUpDownConfig ad_name " + ad.adName, true);
            Logger.log("giveUpDownConfig resource_url " + ad.resourceUrl, true);
            if (waitingLoaders.size() > 0 && configuringAdIds.size() == 0 && pendingConfigAds.size() == 0 && !isConfigCached(ad) && !hasReadyAd(ad.adType)) {
                List<PendingTake> failCallList = new ArrayList<>();
                for (PendingTake loader : waitingLoaders) {
                    if (!hasReadyAd(loader.playType))
                        failCallList.add(loader);
                }
                if (failCallList.size() > 0) {
                    for (PendingTake loader : failCallList) {
                        notifyLoadFailed(loader);
                    }
                }
            }
        }
    }

    final private void prepareGame(String adId, PendingTake pendingTake, PlayableAdModel ad) {
        Logger.log("call prepareGame()， playableAdModel：" + ad, true);
        if (ad != null) {
            //推送信息去初始化游戏
            notifyLoadSuccess(adId, pendingTake, ad);
        } else {
            notifyLoadFailed(pendingTake);
        }
    }

    /**
     * Removes every waiting entry with the same ownerTag and playType before sending what 1, so a
     * request is not answered twice.
     */
    private void notifyLoadSuccess(String adId, PendingTake pendingTake, PlayableAdModel ad) {
        Context context = AppContext.getContext();
        if (context != null) {
            removeLoader(pendingTake);
            LoadResult result = new LoadResult();
            result.adId = adId;
            result.ownerTag = pendingTake.ownerTag;
            result.adModel = ad;
            result.needCallback = pendingTake.needCallback;
            listener.obtainMessage(1, result).sendToTarget();
        }
    }

    /**
     * Sends what 2 with only ownerTag and needCallback set; does nothing once release has nulled
     * the listener.
     */
    private void notifyLoadFailed(PendingTake pendingTake) {
        if (listener != null) {
            Logger.log("call notifyLoadFailed() at: " + pendingTake.ownerTag, true);
            removeLoader(pendingTake);
            LoadResult result = new LoadResult();
            result.ownerTag = pendingTake.ownerTag;
            result.needCallback = pendingTake.needCallback;
            listener.obtainMessage(2, result).sendToTarget();
        }
    }

    // 1: 有就绪广告才分发, 0: 空闲时通知失败, 2: 先尝试分发，否则空闲时通知失败
    private void notifyWaitingLoaders(int status) {
        // Iterates a copy because chooseAd and notifyLoadFailed remove entries from waitingLoaders
        // during the loop.
        Logger.log("call notifyWaitingLoaderAfterReady(), notify: " + status + ", size: " + waitingLoaders.size(), true);
        if (waitingLoaders.size() > 0) {
            List<PendingTake> waitingCopy = new ArrayList<>(waitingLoaders);
            for (PendingTake loader : waitingCopy) {
                if (status == 1) {
                    if (hasReadyAd(loader.playType))
                        chooseAd(loader);
                } else if (status == 0) {
                    if (isIdle())
                        notifyLoadFailed(loader);
                } else if (status == 2) {
                    if (hasReadyAd(loader.playType))
                        chooseAd(loader);
                    else if (isIdle())
                        notifyLoadFailed(loader);
                }
            }
        }
    }

    /**
     * True only when no network wait, retry, config download, resource download or zone load is
     * pending; only then is a failure reported.
     */
    private boolean isIdle() {
        return !waitingNetwork && pendingConfigAds.size() == 0 && configuringAdIds.size() == 0 && downloadingAdIds.size() == 0 && !loading;
    }

    private void resetReloadCount() {
        reloadCount = 0;
    }

    private void clearRetryList() {
        if (pendingConfigAds != null && pendingConfigAds.size() > 0) {
            pendingConfigAds.clear();
        }
    }

    /**
     * Matches by playType and ownerTag rather than object identity, so a repeated request from the
     * same owner is not queued twice.
     */
    private boolean containsLoader(PendingTake loader) {
        boolean result = false;
        if (waitingLoaders != null) {
            for (PendingTake loaderItem : waitingLoaders) {
                if (loaderItem.playType == loader.playType && loaderItem.ownerTag.equals(loader.ownerTag)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private void addLoader(PendingTake loader) {
        if (waitingLoaders != null && !waitingLoaders.contains(loader)) {
            waitingLoaders.add(loader);
        }
    }

    /**
     * Collects the matches first, then removes them in one call, so the list is not changed while
     * it is being iterated.
     */
    private void removeLoader(PendingTake loader) {
        if (waitingLoaders.size() > 0) {
            List<PendingTake> resetList = new ArrayList<>();
            for (PendingTake loaderItem : waitingLoaders) {
                if (loaderItem.playType == loader.playType && loaderItem.ownerTag.equals(loader.ownerTag)) {
                    resetList.add(loaderItem);
                }
            }
            if (resetList.size() > 0) {
                waitingLoaders.removeAll(resetList);
            }
        }
    }

    /**
     * Points each model at its unpacked directory and at a game path under the shared temp folder;
     * models whose file name is not plain are left unset.
     */
    private void prepareModelPaths(MetaDataModel metaDataModel) {
        List<PlayableAdModel> adModels = metaDataModel.adModels;

        if (adModels != null && adModels.size() > 0) {
            for (int i = 0; i < adModels.size(); i++) {
                PlayableAdModel playableAdModel = adModels.get(i);

                Context context = AppContext.getContext();
                if (context == null)
                    return;
                if (!isPlainFileName(playableAdModel.fileName))
                    continue;

                //解压目录
                playableAdModel.unzipPath = FilePathHelper.getResourcePath(context, playableAdModel.fileName);
                //解压所需的临时目录
                String tempPath = FilePathHelper.getResourcePath(context, "temp") + File.separator;
                //播放游戏文件目录
                playableAdModel.gamePath = tempPath + playableAdModel.fileName;
            }
        }
    }

    /**
     * For each ad with a plain file name, sets downloadPath to the temp folder plus the file name,
     * and unzipPath to the resource folder.
     */
    private void prepareAdPaths(PlayableRecommendedAdsConfig config) {
        Context context = AppContext.getContext();
        if (context == null || config == null)
            return;

        List<PlayableRecommendedAd> ads = config.ads;
        if (ads != null && ads.size() > 0) {
            for (int i = 0; i < ads.size(); i++) {
                PlayableRecommendedAd ad = ads.get(i);
                if (!isPlainFileName(ad.getFileName()))
                    continue;
                String tempLocation = FilePathHelper.getResourcePath(context, "temp") + File.separator;
                ad.downloadPath = tempLocation + ad.getFileName(); //下载的文件位置
                ad.unzipPath = FilePathHelper.getResourcePath(context, ad.getFileName()); //下载后解压到的目录
            }
        }
    }

    /**
     * Records the config's ad ids as a JSON array string, encoded with StringEncoder before it is
     * handed to AdConfigStore.
     */
    private void saveAdIds(Context context, PlayableRecommendedAdsConfig config) {
        List<PlayableRecommendedAd> ads = config.ads;
        JSONArray ids = new JSONArray();
        for (int i = 0; i < ads.size(); i++) {
            PlayableRecommendedAd ad = ads.get(i);
            ids.put(ad.adId);
        }

        AdConfigStore.trackAdIds(context, StringEncoder.encode(ids.toString()), "");
    }

    /**
     * The id leaves configuringAdIds before the name check, so a rejected id does not keep isIdle
     * false. After the write, waiting requests that can now be served are served (status 1).
     */
    private void saveAdConfig(AdConfigHolder configHolder) {
        PlayableRecommendedAd pendingAd = configHolder.ad;
        String jsonBody = configHolder.configJson;
        configuringAdIds.remove(pendingAd.adId);
        if (!isPlainFileName(pendingAd.adId + ".json")) {
            Logger.log("saveAdConfig() invalid ad id: " + pendingAd.adId, true);
            return;
        }
        Context context = AppContext.getContext();
        String targetConfigPath = FilePathHelper.getAdConfigPath(context, pendingAd.adId + ".json");
        FileIoUtil.write(jsonBody, targetConfigPath);
        Logger.log("互动广告配置" + pendingAd.adName + "下载成功", true);
        notifyWaitingLoaders(1);
    }

    /**
     * Raises the in-memory play count used by chooseAd's limit check, then writes playedTimes into
     * the cached zone file so it is kept with the config. A JSONException is only printed.
     */
    private void updatePlayedTimes(String adId) {
        List<PlayableRecommendedAd> ads = recommendedConfig.ads;
        if (ads != null && ads.size() > 0) {
            for (int i = 0; i < ads.size(); i++) {
                PlayableRecommendedAd playableRecommendedAd = ads.get(i);
                if (TextUtils.equals(adId, playableRecommendedAd.adId)){
                    playableRecommendedAd.playedTimes++;
                    Logger.log("互动广告" + playableRecommendedAd.adName + "播放次数：" + playableRecommendedAd.playedTimes, true);
                    Context context = AppContext.getContext();
                    if (context != null) {
                        String cacheContents = FileIoUtil.read(FilePathHelper.getConfigPath(context, zoneName + ".json"));
                        try {
                            JSONObject jsonObject = new JSONObject(cacheContents);
                            JSONArray jsonArray = jsonObject.optJSONArray("ads");
                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject adObj = jsonArray.getJSONObject(i);
                                adObj.put("playedTimes", playableRecommendedAd.playedTimes);
                            }
                            FileIoUtil.write(jsonObject.toString(), FilePathHelper.getConfigPath(context, zoneName + ".json"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }


            }
        }
    }


    /**
     * Example: "a/b.zip" fails because File.getName gives "b.zip", while "b.zip" passes; empty,
     * "." and ".." always fail.
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    /**
     * Resource type 3 serves any play type; otherwise play type 4 takes type 2 and play type 3
     * takes type 1. Example: (1, 4) is false.
     */
    private boolean matchesPlayType(int resType, int playType) {
        return resType == 3 || (playType == 4 && resType == 2) || (playType == 3 && resType == 1);
    }

    /**
     * Same pairing as matchesPlayType without the type-3 wildcard, used to pick a model inside a
     * type-3 ad.
     */
    private boolean matchesOfferType(int offerType, int playType) {
        return (playType == 4 && offerType == 2) || (playType == 3 && offerType == 1);
    }

    /**
     * Retries 200 ms later through MSG_RELOAD, which runs executeReload.
     */
    private void scheduleReload() {
        handler.sendEmptyMessageDelayed(MSG_RELOAD, 200);
    }

    /**
     * Runs on the worker thread as the last message. It stops the looper, nulls the listener, and
     * cuts the handler's link to the engine so later messages do nothing.
     */
    private void release() {
        listener = null;

        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }

        // The handler stays: an answer that comes later posts to the quit looper and is dropped.
        if (handler != null) {
            handler.clearEngine();
        }

        clearRetryList();
    }

    /**
     * Holds the engine weakly, so a message still queued does not keep the engine alive, and an
     * engine that is gone or cleared turns messages into no-ops.
     */
    static final class MessageHandler extends Handler {
        private WeakReference<PlayableRecommendedAdEngine> engineRef;

        MessageHandler(Looper looper, PlayableRecommendedAdEngine engine) {
            super(looper);
            engineRef = new WeakReference<>(engine);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (engineRef != null) {
                PlayableRecommendedAdEngine engine = engineRef.get();
                if (engine != null) {
                    // Any Throwable from a handler method is swallowed, so one failing message
                    // does not kill the worker thread; that handler's remaining steps are skipped.
                    try {
                        switch (msg.what) {
                            case MSG_REQUEST_GAMES:
                                engine.executeLoad();
                                break;
                            case MSG_RELEASE:
                                engine.release();
                                break;
                            case MSG_REQUEST_GAMES_OK:
                                engine.onConfigLoaded((PlayableRecommendedAdsConfig) msg.obj);
                                break;
                            case MSG_REQUEST_GAMES_FAIL:
                                engine.executeRecommendedConfigLoadFailed();
                                break;
                            case MSG_RECOMMENDED_API_PARSE:
                                engine.executeRecommendConfigParse(msg.obj.toString());
                                break;
                            case MSG_TAKE_GAME:
                                engine.executeTakeAd((PendingTake) msg.obj);
                                break;
                            case MSG_RECOMMEND_GAMECONFIG_PARSE:
                                engine.saveAdConfig((AdConfigHolder) msg.obj);
                                break;
                            case MSG_CACHE_FILE_PARSE:
                                engine.executeCacheResource(msg.obj);
                                break;
                            case MSG_DOWNLOAD_FAIL:
                                engine.executeResourceDownloadFailed(msg.obj.toString());
                                break;
                            case MSG_RELOAD:
                                Logger.log("call handleMessage() in handler: ", true);
                                engine.executeReload();
                                break;
                            case MSG_RECORD_PLAY:
                                engine.updatePlayedTimes(msg.obj.toString());
                                break;
                            case MSG_RETRY_GAMECONFIG:
                                engine.retryGameConfigs();
                                break;
                            case MSG_CHECK_NET_WORK:
                                engine.executeCheckNetwork();
                                break;
                            default:
                                break;
                        }
                    } catch (Throwable t) {
                        //
                    }
                }
            }
        }

        /**
         * Drops queued work and the engine link together, so nothing runs against a released
         * engine.
         */
        public void clearEngine() {
            removeCallbacksAndMessages(null);
            engineRef.clear();
        }
    }

    /**
     * Carries an ad and its config text into saveAdConfig through MSG_RECOMMEND_GAMECONFIG_PARSE.
     */
    static final class AdConfigHolder {
        public PlayableRecommendedAd ad;
        public String configJson;
    }

    /**
     * Read without the handler: true when a config with at least one ad is loaded, a context
     * exists, and the config's age in seconds has not passed ttl.
     */
    public boolean isConfigReady() {
        return recommendedConfig != null && recommendedConfig.ads != null && recommendedConfig.ads.size() != 0
                && AppContext.getContext() != null
                && elapsedSeconds(recommendedConfig.updateTime) <= recommendedConfig.ttl;
    }
}

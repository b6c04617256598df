/*
 * Keeps one recommended-ad scene per tag. A lazily created singleton registers with
 * AdCacheManager, and startLoad creates a PlayableRecommendedAdEngine that reports back through
 * handler messages 1 and 2. Message 1 builds and binds a RecommendScene and may dispatch a loaded
 * event; message 2 may dispatch a loadFailed event. finishLoad consumes a ready scene and asks the
 * engine for the next ad for that tag. destroy stops the engine, releases the handler and the
 * scenes, and clears the singleton so the next getInstance builds a fresh manager.
 */
package com.beldedor.playablead.business.recommend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.beldedor.playablead.business.AdCacheManager;
import com.beldedor.playablead.business.AppContext;
import com.beldedor.playablead.business.BusinessModule;
import com.beldedor.playablead.business.recommend.models.LoadResult;
import com.beldedor.playablead.scene.recommend.RecommendScene;
import com.beldedor.playablead.scene.recommend.RecommendSceneImpl;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RecommendManager extends BusinessModule {
    private static RecommendManager instance;

    /**
     * The object's default toString value, used as the key for both registering and unregistering
     * with AdCacheManager.
     */
    private String tag = toString();

    /**
     * Makes destroy run its teardown only once per instance.
     */
    private boolean destroyed;

    /**
     * Given to the engine in startLoad; destroy releases it and sets it to null.
     */
    private MessageHandler handler = new MessageHandler(this);

    private PlayableRecommendedAdEngine loader;

    /**
     * Scene per owner tag; adIds holds the ad id of the same tag's scene so finishLoad can record
     * it as played.
     */
    private HashMap<String, RecommendScene> scenes = new HashMap<>();

    private HashMap<String, String> adIds = new HashMap<>();

    /**
     * Locks on the class only while instance is null; after destroy clears it, the next call
     * creates and registers a new manager.
     */
    public static RecommendManager getInstance() {
        if (null == instance) {
            synchronized (RecommendManager.class) {
                if (null == instance) {
                    instance = new RecommendManager();
                }
            }
        }

        return instance;
    }

    private RecommendManager() {
        AdCacheManager.getInstance().register(tag);
    }

    @Override
    public void destroy() {
        if (!destroyed) {
            destroyed = true;

            AdCacheManager.getInstance().unregister(tag);

            if (null != loader) {
                loader.stop();
                loader = null;
            }

            if (null != handler) {
                handler.release();
                handler = null;
            }

            releaseScenes();

            instance = null;
        }
    }

    @Override
    public void onLoadProgress(String tag, int playType, boolean active) {
        // Without an engine (before startLoad or after destroy), progress requests are ignored.
        if (null != loader) {
            loader.requestAd(tag, playType, active);
        }
    }

    @Override
    public void finishLoad(String tag, int playType) {
        boolean ready = isReady(tag);
        // Only a ready scene is consumed: its ad id is recorded as played, it is removed from
        // the map, detached and destroyed, and then an inactive load is requested for the same
        // tag.
        if (ready) {
            // With no engine the ready scene is left in place and nothing is recorded.
            if (null != loader) {
                loader.recordPlay(adIds.get(tag));

                RecommendScene scene = scenes.get(tag);
                scenes.remove(tag);
                scene.detach();
                scene.destroy();

                // Requests the next ad for the tag right after the played scene is discarded.
                onLoadProgress(tag, playType, false);
            }
        }
    }

    @Override
    public boolean isReady(String tag) {
        RecommendScene scene = scenes.get(tag);

        return null != scene && scene.isReady();
    }

    @Override
    public boolean isDownloading(String tag) {
        // Answers from the engine as a whole; the tag argument is not used.
        return null != loader && loader.isConfigReady();
    }

    @Override
    public void onEvent(String name, String tag) {

    }

    @Override
    public Map<String, Object> getExtras(String tag) {
        return null;
    }

    /**
     * The scene loaded for the tag, or null.
     */
    public RecommendScene getScene(String tag) {
        return scenes.get(tag);
    }

    /**
     * Creates the engine only once; later calls, with any tag, keep the first engine and its tag.
     */
    public void startLoad(String tag) {
        if (null == loader) {
            loader = new PlayableRecommendedAdEngine(tag, handler);
        }
    }

    /**
     * Runs on the handler for message 1. A later result for the same tag replaces the stored scene
     * and ad id.
     */
    private void loadScene(LoadResult data) {
        RecommendScene scene = new RecommendSceneImpl();
        scene.bind(data.adModel);

        // A later result for the same tag overwrites the old scene without destroying it.
        scenes.put(data.ownerTag, scene);

        adIds.put(data.ownerTag, data.adId);

        if (data.needCallback) { // 通知广告加载成功
            Bundle bundle = new Bundle();
            bundle.putString("eventAction", "com.beldedor.playablead.loaded");

            AdCacheManager.getInstance().dispatchEvent(AppContext.getContext(), data.ownerTag, bundle);
        }
    }

    /**
     * A failure is reported only when displayReport is set and the tag has no ready scene, so a
     * failed refresh behind a still-ready scene stays silent.
     */
    private void notifyLoadFailed(String tag, boolean displayReport) {
        if (displayReport) {
            RecommendScene scene = scenes.get(tag);
            if (null == scene || !scene.isReady()) {
                Bundle bundle = new Bundle();
                bundle.putString("eventAction", "com.beldedor.playablead.loadFailed");

                AdCacheManager.getInstance().dispatchEvent(AppContext.getContext(), tag, bundle);
            }
        }
    }

    /**
     * Destroys every scene without detaching it, then empties the map; adIds is left unchanged.
     */
    private void releaseScenes() {
        Set<String> keys = scenes.keySet();
        for (String key : keys) {
            RecommendScene scene = scenes.get(key);
            scene.destroy();
        }
        scenes.clear();
    }

    /**
     * Holds the manager weakly so queued messages do not keep it alive; once release runs or the
     * manager is collected, messages are dropped.
     */
    private static final class MessageHandler extends Handler {
        private WeakReference<RecommendManager> manager;

        private MessageHandler(RecommendManager object) {
            manager = new WeakReference<RecommendManager>(object);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            RecommendManager obj = null == manager ? null : manager.get();

            if (null != obj) {
                switch (msg.what) {
                    case 1: // ad loaded
                        obj.loadScene((LoadResult)msg.obj);
                        break;

                    case 2: // ad load failed
                        LoadResult result = (LoadResult)msg.obj;
                        obj.notifyLoadFailed(result.ownerTag, result.needCallback);
                        break;

                    default:
                        break;
                }
            }
        }

        /**
         * Removes all queued messages and callbacks and drops the manager reference, so any later
         * handleMessage does nothing.
         */
        public void release() {
            removeCallbacksAndMessages(null);

            if (null != manager) {
                manager.clear();
                manager = null;
            }
        }
    }

}

/*
 * Loads are decided locally with no ad request, and a video reports cached at once; the real SDK
 * requests the ad and downloads the video before that callback.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import stubads.ShownAd;

/**
 * Stand-in for the Toutiao (bytedance openadsdk) SDK, which cannot be had here: loads ads for a
 * slot's code id. An app with an id gets an ad unless the code id is in {@link ShownAd#UNFILLED};
 * the listener is called on the main thread.
 */
public class TTAdNative {

    public interface InteractionAdListener {
        void onError(int code, String message);

        void onInteractionAdLoad(TTInteractionAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    private final TTAdManager manager;

    TTAdNative(TTAdManager manager) {
        this.manager = manager;
    }

    public void loadInteractionAd(final AdSlot slot, final InteractionAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                String error = error(slot);
                if (error != null) {
                    listener.onError(40000, error);
                } else {
                    listener.onInteractionAdLoad(new TTInteractionAd(slot.codeId));
                }
            }
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                String error = error(slot);
                if (error != null) {
                    listener.onError(40000, error);
                } else {
                    listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(slot.codeId));
                    listener.onFullScreenVideoCached();
                }
            }
        });
    }

    private String error(AdSlot slot) {
        if (manager.appId == null || manager.appId.isEmpty()) {
            return "app id not set";
        }
        return ShownAd.UNFILLED.contains(slot.codeId) ? "no ad for " + slot.codeId : null;
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}

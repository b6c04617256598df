/*
 * No video plays, so onVideoComplete and onSkippedVideo are never called, unlike with the real
 * SDK's player.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import stubads.ShownAd;

/**
 * Stand-in for the Toutiao (bytedance openadsdk) SDK, which cannot be had here: a loaded
 * full-screen video, shown as a dialog whose ad is the video's bar.
 */
public class TTFullScreenVideoAd {

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private final String codeId;
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        ShownAd.show(activity, "video " + codeId, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdVideoBarClick();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
        if (listener != null) {
            listener.onAdShow();
        }
    }
}

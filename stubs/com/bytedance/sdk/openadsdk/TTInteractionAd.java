/*
 * Shows a ShownAd dialog; onAdShow fires once it opens, onAdClicked and onAdDismiss on its ad and
 * Close buttons.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import stubads.ShownAd;

/**
 * Stand-in for the Toutiao (bytedance openadsdk) SDK, which cannot be had here: a loaded
 * interaction ad, shown as a dialog.
 */
public class TTInteractionAd {

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdDismiss();
    }

    private final String codeId;
    private AdInteractionListener listener;

    TTInteractionAd(String codeId) {
        this.codeId = codeId;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void showInteractionAd(Activity activity) {
        ShownAd.show(activity, codeId, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdDismiss();
                }
            }
        });
        if (listener != null) {
            listener.onAdShow();
        }
    }
}

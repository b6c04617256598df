/*
 * Shows a ShownAd dialog named by spot id; onShowAd fires once it opens, onClickAd and onDismissAd
 * on its buttons.
 */
package net.nend.android;

import android.app.Activity;

import stubads.ShownAd;

/**
 * Stand-in for the nend SDK, which cannot be had here: a loaded full-board ad, shown as a dialog.
 */
public class NendAdFullBoard {

    public interface FullBoardAdListener {
        void onShowAd(NendAdFullBoard ad);

        void onClickAd(NendAdFullBoard ad);

        void onDismissAd(NendAdFullBoard ad);
    }

    private final int spotId;
    private FullBoardAdListener listener;

    NendAdFullBoard(int spotId) {
        this.spotId = spotId;
    }

    public void setAdListener(FullBoardAdListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        ShownAd.show(activity, "nend " + spotId, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onClickAd(NendAdFullBoard.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDismissAd(NendAdFullBoard.this);
                }
            }
        });
        if (listener != null) {
            listener.onShowAd(this);
        }
    }
}

/*
 * Forwards a loaded nend full-board ad's show, click and dismiss events to the adapter's
 * adCallback as opened, clicked and closed. adCallback is read when each event arrives, so a
 * listener set after loading still gets them, and an event is dropped while it is null.
 */
package com.up.ads.adapter.interstitial.networks;

import net.nend.android.NendAdFullBoard;

class NendFullBoardListener implements NendAdFullBoard.FullBoardAdListener{

    final NendInterstitialAdapter adapter;

    NendFullBoardListener(NendInterstitialAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onShowAd(NendAdFullBoard nendAdFullBoard) {
        if (adapter.adCallback != null) {
            adapter.adCallback.onAdOpened();
        }
    }

    @Override
    public void onClickAd(NendAdFullBoard nendAdFullBoard) {
        if (adapter.adCallback != null) {
            adapter.adCallback.onAdClicked();
        }
    }

    @Override
    public void onDismissAd(NendAdFullBoard nendAdFullBoard) {
        if (adapter.adCallback != null) {
            adapter.adCallback.onAdClosed();
        }
    }
}

/*
 * Receives one nend full-board load result and hands it to the adapter and to the callback of the
 * load that created it. Success stores the ad and reports loaded under affInfo.getAdId(). Failure
 * reports an error built from the error's toString().
 */
package com.up.ads.adapter.interstitial.networks;

import com.up.ads.manager.load.LoadCallback;

import net.nend.android.NendAdFullBoard;
import net.nend.android.NendAdFullBoardLoader;

class NendLoadListener implements NendAdFullBoardLoader.Callback {

    final NendInterstitialAdapter adapter;
    final LoadCallback callback;

    NendLoadListener(NendInterstitialAdapter adapter, LoadCallback callback) {
        this.adapter = adapter;
        this.callback = callback;
    }

    @Override
    public void onSuccess(NendAdFullBoard nendAdFullBoard) {
        adapter.fullBoard = nendAdFullBoard;
        // The show listener is attached before onLoaded, so an ad shown at once from the callback
        // still reports its events to adCallback.
        adapter.fullBoard.setAdListener(adapter.fullBoardListener);
        if (callback != null) {
            callback.onLoaded(adapter.affInfo.getAdId());
        }
    }

    @Override
    public void onFailure(NendAdFullBoardLoader.FullBoardAdError fullBoardAdError) {
        if (callback != null) {
            callback.onError(adapter.affInfo.getAdId(), "NendInterstitialAdapter failed with code: " + fullBoardAdError.toString());
        }
    }
}

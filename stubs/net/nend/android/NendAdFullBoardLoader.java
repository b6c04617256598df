/*
 * The context is ignored and no request is made; the real loader fetches the board over the
 * network.
 */
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import stubads.ShownAd;

/**
 * Stand-in for the nend SDK, which cannot be had here: loads a full-board ad for a spot. A spot
 * with an id and an API key gets a board unless it is in {@link ShownAd#UNFILLED}; the callback
 * comes on the main thread.
 */
public class NendAdFullBoardLoader {

    public enum FullBoardAdError { INVALID_RESPONSE_TYPE, FAILED_AD_REQUEST }

    public interface Callback {
        void onSuccess(NendAdFullBoard ad);

        void onFailure(FullBoardAdError error);
    }

    private final int spotId;
    private final String apiKey;

    public NendAdFullBoardLoader(Context context, int spotId, String apiKey) {
        this.spotId = spotId;
        this.apiKey = apiKey;
    }

    public void loadAd(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (spotId <= 0 || apiKey == null || apiKey.isEmpty()) {
                    callback.onFailure(FullBoardAdError.INVALID_RESPONSE_TYPE);
                } else if (ShownAd.UNFILLED.contains(String.valueOf(spotId))) {
                    callback.onFailure(FullBoardAdError.FAILED_AD_REQUEST);
                } else {
                    callback.onSuccess(new NendAdFullBoard(spotId));
                }
            }
        });
    }
}

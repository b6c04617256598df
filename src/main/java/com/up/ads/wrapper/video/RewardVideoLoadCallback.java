/*
 * Declares the two outcomes a reward video load reports: success or failure.
 */
package com.up.ads.wrapper.video;

/**
 * Hears whether a reward video placement got a ready network.
 */
public interface RewardVideoLoadCallback {

    void onLoadSuccessed();

    void onLoadFailed();
}

/*
 * Declares what the app hears about one shown reward video: display, click, reward granted or
 * withheld with a reason, and close.
 */
package com.up.ads.wrapper.video;

/**
 * The app's listener of a reward video, called on the main thread.
 */
public interface RewardVideoListener {

    void onVideoAdDisplayed();

    void onVideoAdClicked();

    void onVideoAdReward();

    void onVideoAdDontReward(String reason);

    void onVideoAdClosed();
}

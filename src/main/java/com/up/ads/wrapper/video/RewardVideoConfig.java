/*
 * Holds a reward video placement's two settings. Both are set once in the constructor and only
 * read afterwards.
 */
package com.up.ads.wrapper.video;

/**
 * A reward video placement's settings.
 */
public class RewardVideoConfig {

    /**
     * No range check is made, so a zero or negative watch time is stored as given.
     */
    private final int minWatchTime;
    private final boolean playVideo;

    /**
     * @param minWatchTime seconds a video must be watched to earn the reward, where the network
     *                     does not report the reward itself
     * @param playVideo    false to grant the reward without playing anything
     */
    public RewardVideoConfig(int minWatchTime, boolean playVideo) {
        this.minWatchTime = minWatchTime;
        this.playVideo = playVideo;
    }

    public int getMinWatchTime() {
        return minWatchTime;
    }

    public boolean isPlayVideo() {
        return playVideo;
    }
}

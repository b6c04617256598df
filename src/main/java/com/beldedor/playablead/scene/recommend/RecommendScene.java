package com.beldedor.playablead.scene.recommend;

import com.beldedor.playablead.scene.models.PlayableAdModel;

/**
 * The playable game of one ad, to be put on screen.
 */
public interface RecommendScene {

    void bind(PlayableAdModel model);

    /** Whether the game is unpacked and can be shown. */
    boolean isReady();

    /** Takes the game off screen. */
    void detach();

    void destroy();
}

/*
 * Contract for showing one ad's game: bind a model, check isReady, then attach it to a container
 * and later detach or destroy it.
 */
package com.beldedor.playablead.scene.recommend;

import android.view.ViewGroup;

import com.beldedor.playablead.scene.models.PlayableAdModel;

/**
 * The playable game of one ad, to be put on screen.
 */
public interface RecommendScene {

    void bind(PlayableAdModel model);

    /** Whether the game is unpacked and can be shown. */
    boolean isReady();

    /**
     * Puts the game on screen in the container; a tap through in the game opens its link and runs
     * onClick.
     */
    void attach(ViewGroup container, Runnable onClick);

    /** Takes the game off screen. */
    void detach();

    void destroy();
}

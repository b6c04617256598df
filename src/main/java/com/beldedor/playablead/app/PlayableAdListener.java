/*
 * Callbacks an app implements to follow one ad through load, display, clicks and close.
 */
package com.beldedor.playablead.app;

/**
 * Hears a playable ad's load and show events, on the main thread.
 */
public interface PlayableAdListener {

    void onAdLoaded();

    void onAdLoadFailed();

    void onAdDisplayed();

    void onAdClicked();

    void onAdClosed();
}

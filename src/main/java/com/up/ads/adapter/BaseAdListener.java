/*
 * Callbacks fired as a shown ad opens, is clicked, rewards and closes.
 */
package com.up.ads.adapter;

/**
 * Hears what happens to a shown ad.
 */
public interface BaseAdListener {

    void onAdOpened();

    void onAdClosed();

    void onAdClicked();

    void onAdRewarded();
}

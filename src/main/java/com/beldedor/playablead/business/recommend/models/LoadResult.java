/*
 * Carries the outcome of a load for one owner tag: the ad id, the chosen game and the needCallback
 * flag.
 */
package com.beldedor.playablead.business.recommend.models;

import com.beldedor.playablead.scene.models.PlayableAdModel;

/**
 * The ad chosen for a tag, or the tag's failure when adModel is null.
 */
public class LoadResult {
    public String adId;
    public String ownerTag;
    public PlayableAdModel adModel;
    public boolean needCallback;
}

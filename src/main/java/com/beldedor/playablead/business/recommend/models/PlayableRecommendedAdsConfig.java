/*
 * Parsed form of a zone's recommend config: ids, fetch time, lifetime and ads.
 */
package com.beldedor.playablead.business.recommend.models;

import java.util.List;

/**
 * The recommend config of a zone.
 */
public class PlayableRecommendedAdsConfig {
    public long appId;
    public long channelId;
    /** When the config was fetched, in milliseconds. */
    public long updateTime;
    /** How long it stays valid, in seconds. */
    public int ttl;
    /**
     * Mind the units when combining updateTime and ttl: ttl 600 means 600000 ms past updateTime.
     */
    public List<PlayableRecommendedAd> ads;
}

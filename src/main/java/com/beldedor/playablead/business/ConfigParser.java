/*
 * Turns config JSON into model objects. parseAdsConfig and parseMetaData return null for null,
 * empty or malformed text, so callers treat null as no config. getConfigBody prepares a fetched
 * recommend config for caching by stamping it with the current time, which parseAdsConfig later
 * reads back as updateTime.
 */
package com.beldedor.playablead.business;

import android.text.TextUtils;

import com.beldedor.playablead.business.recommend.models.PlayableRecommendedAd;
import com.beldedor.playablead.business.recommend.models.PlayableRecommendedAdsConfig;
import com.beldedor.playablead.scene.models.MetaDataModel;
import com.beldedor.playablead.scene.models.PlayableAdModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the recommend config ({"appId", "channelId", "ttl", "updateTime", "ads": [...]}) and an
 * ad's config ({"code": 200, "data": {"games": [{"offerType", "fileName"}]}}).
 */
public final class ConfigParser {

    private ConfigParser() {
    }

    /**
     * @return the config, or null when the text is not one. A config without updateTime was
     * fetched now.
     */
    public static PlayableRecommendedAdsConfig parseAdsConfig(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            // "ads" and each ad's "adId" are required. If one is missing, the parse throws and the
            // whole config becomes null; the other fields fall back to 0, "" or "0".
            JSONArray ads = root.getJSONArray("ads");
            PlayableRecommendedAdsConfig config = new PlayableRecommendedAdsConfig();
            config.appId = root.optLong("appId");
            config.channelId = root.optLong("channelId");
            config.ttl = root.optInt("ttl");
            // The default is read on each call, so parsing the same unstamped text twice gives two
            // different times.
            config.updateTime = root.optLong("updateTime", System.currentTimeMillis());
            config.ads = new ArrayList<PlayableRecommendedAd>();
            // Ads keep the order of the JSON array.
            for (int i = 0; i < ads.length(); i++) {
                JSONObject item = ads.getJSONObject(i);
                PlayableRecommendedAd ad = new PlayableRecommendedAd();
                ad.adId = item.getString("adId");
                ad.adName = item.optString("adName");
                ad.adType = item.optInt("adType");
                ad.resourceUrl = item.optString("resourceUrl");
                ad.fileSize = item.optString("fileSize", "0");
                ad.weight = item.optInt("weight");
                ad.playedTimes = item.optInt("playedTimes");
                ad.playedTimesLimit = item.optInt("playedTimesLimit");
                config.ads.add(ad);
            }
            return config;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * @return the config to cache: the fetched one, stamped with the time it was fetched.
     */
    public static String getConfigBody(String json) {
        try {
            // put overwrites an updateTime already in the body, so caching a cached body again
            // moves its time to now.
            return new JSONObject(json).put("updateTime", System.currentTimeMillis()).toString();
        } catch (JSONException e) {
            // Text that is not a JSON object gives null instead of a body.
            return null;
        }
    }

    /**
     * @return the ad's games, or null when the text is not an ad config.
     */
    public static MetaDataModel parseMetaData(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Both "data" and "games" must be present. "code" is not read.
            JSONArray games = new JSONObject(json).getJSONObject("data").getJSONArray("games");
            MetaDataModel model = new MetaDataModel();
            model.adModels = new ArrayList<PlayableAdModel>();
            for (int i = 0; i < games.length(); i++) {
                JSONObject item = games.getJSONObject(i);
                PlayableAdModel game = new PlayableAdModel();
                // A game without offerType gets 0, and one without fileName gets an empty name.
                game.offerType = item.optInt("offerType");
                game.fileName = item.optString("fileName");
                model.adModels.add(game);
            }
            return model;
        } catch (JSONException e) {
            return null;
        }
    }
}

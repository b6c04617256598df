/*
 * Fields of one config ad. The config parser fills them but leaves the download path, unzip path
 * and retry count unset.
 */
package com.beldedor.playablead.business.recommend.models;

/**
 * One recommended game of a config.
 */
public class PlayableRecommendedAd {
    public String adId;
    public String adName;
    /** 1 and 2 each serve one play type, 3 both. */
    public int adType;
    public String resourceUrl;
    public String fileSize;
    public int weight;
    public int playedTimes;
    public int playedTimesLimit;
    public String downloadPath;
    public String unzipPath;
    public int retryCount;

    /**
     * The name of the game's folder: the last segment of its resource URL, without extension.
     */
    public String getFileName() {
        // E.g. "games/abc.zip" gives "abc". A null URL, or one ending in "/", gives "".
        String name = resourceUrl == null ? "" : resourceUrl.substring(resourceUrl.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name like ".cfg" whole instead of emptying it.
        return dot > 0 ? name.substring(0, dot) : name;
    }
}

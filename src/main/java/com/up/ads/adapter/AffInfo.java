/*
 * A plain holder of one placement's ids. Fields that are never set stay null, or 0 for spotId.
 */
package com.up.ads.adapter;

/**
 * The settings of one network's placement, as the app configures it. Each network reads the ids
 * it needs.
 */
public class AffInfo {
    /** The network, one of the AdPlatform names. */
    public String platformName;
    /** The SDK's own id for this placement. */
    public String adKey;
    public String appKey;
    public String placementId;
    public String apiKey;
    public int spotId;
    public String appId;
    public String codeId;
    public String cpApId;
    /** The app's placement an ad is shown for. */
    public String cpPlacementId;
    /** What tracking events say of this placement. */
    public String trackingInfo;

    /**
     * Returns adKey, the SDK's own id, and not placementId or codeId.
     */
    public String getAdId() {
        return adKey;
    }
}

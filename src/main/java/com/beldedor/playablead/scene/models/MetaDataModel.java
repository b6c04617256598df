/*
 * An ad's parsed games, plus the zone, owner tag, play type and extra of the request they answer.
 */
package com.beldedor.playablead.scene.models;

import java.util.List;

/**
 * An ad's config: its games, and the request it serves.
 */
public class MetaDataModel {
    public List<PlayableAdModel> adModels;
    public String zone;
    public String ownerTag;
    public int playType;
    public String extra;

    /**
     * Fills the request fields in one call and leaves the games list as it is.
     */
    public void setRequestInfo(String zone, String ownerTag, int playType, String extra) {
        this.zone = zone;
        this.ownerTag = ownerTag;
        this.playType = playType;
        this.extra = extra;
    }
}

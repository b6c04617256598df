/*
 * Records which tag asked, and for which play type.
 */
package com.beldedor.playablead.business.recommend.models;

/**
 * A tag waiting for an ad of a play type.
 */
public class PendingTake {
    public String ownerTag;
    public int playType;
    public boolean needCallback;
}

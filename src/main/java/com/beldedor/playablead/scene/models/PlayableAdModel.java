/*
 * One game entry: parsed type and folder name, plus an ad id and paths that the parser leaves
 * unset.
 */
package com.beldedor.playablead.scene.models;

/**
 * One playable game of an ad's config.
 */
public class PlayableAdModel {
    /** 1 and 2 each match one play type. */
    public int offerType;
    /** The folder the game is unpacked to. */
    public String fileName;
    public String adId;
    public String unzipPath;
    public String gamePath;
}

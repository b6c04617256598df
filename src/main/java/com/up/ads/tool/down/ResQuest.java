/*
 * Carries one download's request through the download queue: the source URL, where and under what
 * name to save it, the size to report, and the callback that hears progress and counts failed
 * attempts.
 */
package com.up.ads.tool.down;

/**
 * One file to download.
 */
public class ResQuest {
    public String url;
    /** The expected size in bytes, reported as the total while downloading. */
    public int fileSize;
    public String savepath;
    public String name;
    public DownQueue.DownCallback processCallback;
    /** Failures so far; the callback counts them. */
    public int retryTimes;
}

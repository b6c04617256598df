/*
 * Abstract contract for the ad managers. Each keeps load state per tag, answers readiness and
 * download questions, takes events and extras by tag, and can be destroyed.
 */
package com.beldedor.playablead.business;

import java.util.Map;

/**
 * A part of the SDK that loads and keeps ads for the tags that ask for them.
 */
public abstract class BusinessModule {

    public abstract void destroy();

    public abstract void onLoadProgress(String tag, int playType, boolean active);

    public abstract void finishLoad(String tag, int playType);

    public abstract boolean isReady(String tag);

    public abstract boolean isDownloading(String tag);

    public abstract void onEvent(String name, String tag);

    public abstract Map<String, Object> getExtras(String tag);
}

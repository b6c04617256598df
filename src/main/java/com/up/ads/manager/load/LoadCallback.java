/*
 * Reports a load's outcome for the given ad id: loaded, or an error message.
 */
package com.up.ads.manager.load;

public interface LoadCallback {

    void onLoaded(String adId);

    void onError(String adId, String message);
}

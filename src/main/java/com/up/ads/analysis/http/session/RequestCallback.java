/*
 * Lets a session ask about connectivity and report each request's outcome.
 */
package com.up.ads.analysis.http.session;

public interface RequestCallback {

    boolean isConnected();

    void onRequestComplete(PostRequest request, boolean isSuccess);
}

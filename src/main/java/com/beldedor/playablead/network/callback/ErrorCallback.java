/*
 * Told, with no details, that a request produced no result.
 */
package com.beldedor.playablead.network.callback;

public interface ErrorCallback {
    void onError();
}

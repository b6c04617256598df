/*
 * Receives a request's result. ConfigRequest passes its answer text as a String.
 */
package com.beldedor.playablead.network.callback;

public interface ResultCallback {
    void onResult(Object content);
}

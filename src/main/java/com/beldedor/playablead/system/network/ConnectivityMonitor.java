/*
 * Hands engine code the SDK's single shared NetworkMonitor. The private constructor keeps this
 * class from being instantiated.
 */
package com.beldedor.playablead.system.network;

import com.up.ads.analysis.net.state.NetworkMonitor;

/**
 * The engine's name for the SDK's one {@link NetworkMonitor}.
 */
public final class ConnectivityMonitor {

    private ConnectivityMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return NetworkMonitor.getInstance();
    }
}

/*
 * Receives connectivity state; NetworkMonitor passes isWiFi as true only when connected is true.
 */
package com.up.ads.analysis.net.state;

public interface NetworkChangeListener {

    void onNetworkChanged(boolean connected, boolean isWiFi);
}

package com.beldedor.playablead.system.network;

import com.up.ads.analysis.net.state.NetworkChangeListener;

/**
 * The engine's name for a {@link NetworkChangeListener}.
 */
public interface ConnectivityListener extends NetworkChangeListener {
}

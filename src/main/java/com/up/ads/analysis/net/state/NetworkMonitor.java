/*
 * A process-wide singleton: start registers one receiver on the application context. Each
 * connectivity broadcast becomes a connected flag and a Wi-Fi flag, which are passed to every
 * listener. Listeners may be added before or after start, but none are called before it.
 */
package com.up.ads.analysis.net.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens to Android's connectivity broadcast and tells its listeners whether the device is
 * connected, and whether over Wi-Fi.
 */
public class NetworkMonitor {

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    /**
     * Copy-on-write, so dispatch loops over a snapshot: a listener that adds or removes listeners
     * during its callback neither breaks the loop nor changes who hears the current broadcast.
     */
    private final List<NetworkChangeListener> listeners =
            new CopyOnWriteArrayList<NetworkChangeListener>();
    private Context context;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing system service and no active network both count as disconnected.
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            boolean connected = info != null && info.isConnected();
            // connected is checked first, so info is never dereferenced when null, and Wi-Fi is
            // false whenever the device is offline.
            boolean isWiFi = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
            for (NetworkChangeListener listener : listeners) {
                // Registered without a Handler, so this runs on the main thread.
                listener.onNetworkChanged(connected, isWiFi);
            }
        }
    };

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isStarted() {
        return context != null;
    }

    /**
     * Registers for the broadcast on the application's context, once per application.
     */
    public synchronized void start(Context context) {
        Context appContext = context.getApplicationContext();
        // Comparing application contexts makes repeated start calls, from any Activity of the same
        // app, register only once.
        if (appContext != this.context) {
            this.context = appContext;
            appContext.registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void addListener(NetworkChangeListener listener) {
        // A listener already present, by equals, is not added again, so each one hears a broadcast
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetworkChangeListener listener) {
        listeners.remove(listener);
    }
}

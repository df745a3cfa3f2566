/*
 * Counts the network as available when Wi-Fi or mobile data is connected, with Wi-Fi checked
 * first.
 */
package com.garlemex.sdk.player.networkcheck;

import android.net.ConnectivityManager;

public final class WifiAndMobileNetworkStateChecker extends NetworkTypesStateChecker {
    public WifiAndMobileNetworkStateChecker() {
        super(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE);
    }
}

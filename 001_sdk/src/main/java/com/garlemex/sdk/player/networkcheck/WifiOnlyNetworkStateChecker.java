/*
 * Counts only Wi-Fi or WiMAX as available, so a device on mobile data alone reports no network.
 */
package com.garlemex.sdk.player.networkcheck;

import android.net.ConnectivityManager;

public class WifiOnlyNetworkStateChecker extends NetworkTypesStateChecker {
    public WifiOnlyNetworkStateChecker() {
        super(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX);
    }
}

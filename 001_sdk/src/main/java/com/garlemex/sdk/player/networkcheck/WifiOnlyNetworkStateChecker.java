package com.garlemex.sdk.player.networkcheck;

public class WifiOnlyNetworkStateChecker extends ClassicRock {
    /**
     * Mobile data alone reports unavailable; Wi-Fi or WiMAX must connect.
     */
    public WifiOnlyNetworkStateChecker() {
        // ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX
        super(1, 6);
    }
}

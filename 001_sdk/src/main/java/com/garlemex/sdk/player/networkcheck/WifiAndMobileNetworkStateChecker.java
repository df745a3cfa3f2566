package com.garlemex.sdk.player.networkcheck;

public final class WifiAndMobileNetworkStateChecker extends ClassicRock {
    /**
     * Reports available when either Wi-Fi or mobile data is connected.
     */
    public WifiAndMobileNetworkStateChecker() {
        // ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE
        super(1, 0);
    }
}

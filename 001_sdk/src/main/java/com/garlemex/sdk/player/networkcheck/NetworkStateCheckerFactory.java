package com.garlemex.sdk.player.networkcheck;

import android.net.ConnectivityManager;

/**
 * A factory that create different {@link NetworkStateChecker}.
 */
public class NetworkStateCheckerFactory {

    /**
     * Private constructor as this class must never be instancied.
     */
    private NetworkStateCheckerFactory() {
    }

    /**
     * Build a network checker that listen for Wifi and mobile connectivity.
     *
     * @return A NetworkStateChecker that will support wifi and mobile connectivity.
     */
    public static NetworkStateChecker wifiAndMobile() {
        // Each call returns a new checker, but two built by the same factory method are equal and
        // share a hash code.
        return new ConnectivityChecker(ConnectivityManager.TYPE_WIFI,
                ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Build a network checker that listen for Wifi and WiMax connectivity.
     *
     * @return A NetworkStateChecker that will support wifi and WiMax connectivity.
     */
    public static NetworkStateChecker wifiOnly() {
        return new ConnectivityChecker(ConnectivityManager.TYPE_WIFI,
                ConnectivityManager.TYPE_WIMAX);
    }

    /**
     * Build a network checker that listen for ethernet connectivity.
     *
     * @return A NetworkStateChecker that will support ethernet.
     */
    public static NetworkStateChecker ethernetOnly() {
        // Only ethernet decides the state; a wifi or mobile link alone reports false.
        return new ConnectivityChecker(ConnectivityManager.TYPE_ETHERNET);
    }

}

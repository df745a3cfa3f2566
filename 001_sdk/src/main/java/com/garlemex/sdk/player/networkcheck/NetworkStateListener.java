package com.garlemex.sdk.player.networkcheck;

/**
 * Told when the network becomes available or unavailable.
 */
public interface NetworkStateListener {

    /**
     * @param isNetworkAvailable the new state
     */
    void networkStateChanged(boolean isNetworkAvailable);
}

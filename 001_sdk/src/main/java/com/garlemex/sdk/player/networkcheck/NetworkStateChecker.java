package com.garlemex.sdk.player.networkcheck;

import android.content.Context;

/**
 * Tells whether the network a player may use is available.
 */
public interface NetworkStateChecker {

    /**
     * Checks the network now and tells the listener if the state changed.
     *
     * @param context the context giving access to the connectivity service
     */
    void checkNetworkState(Context context);

    /**
     * @return the state found by the last check
     */
    boolean isNetworkAvailable();

    /**
     * @param listener the listener told of each change, replacing the previous one
     */
    void setNetworkStateListener(NetworkStateListener listener);
}

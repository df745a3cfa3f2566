package com.garlemex.sdk.player.networkcheck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;

/**
 * This class check network state by looking for connectivity of requested network types.
 * If at least one of the specified types if there and active, it consider the network state
 * as active.
 */
public class ConnectivityChecker extends AbstractNetworkStateChecker {

    /** The network types to listen connectivity for. */
    private final int[] networkTypes;

    /**
     * Instantiate a connectivity checker to listen to network types.
     * @param networkTypes The network types to listen.
     */
    public ConnectivityChecker(final int... networkTypes) {
        // The array is kept without a copy; changing it later alters the checks, equality and hash
        // code.
        this.networkTypes = networkTypes;
    }

    @Override
    public void checkNetworkState(final Context context) {
        ConnectivityManager cnnMngr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // The first connected type ends the check; with no types the result is always false.
        for (int networkTypeId : this.networkTypes) {
            NetworkInfo ni = cnnMngr.getNetworkInfo(networkTypeId);

            // A type the device lacks gives null and counts as not connected.
            if (ni != null && ni.isConnected()) {
                this.setNetworkAvailable(true);
                return;
            }
        }
        this.setNetworkAvailable(false);
    }

    /**
     * {@inheritDoc}
     * Two checkers are equal when they listen to the same network types.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConnectivityChecker)) {
            return false;
        }
        ConnectivityChecker cChecker = (ConnectivityChecker) obj;

        // Order counts: (WIFI, MOBILE) does not equal (MOBILE, WIFI).
        return Arrays.equals(this.networkTypes, cChecker.networkTypes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.networkTypes);
    }
}

/*
 * Decides whether the network is available by asking the Android ConnectivityManager about each
 * configured network type in turn. It stops at the first connected type and otherwise reports no
 * network; the result goes through setNetworkAvailable, so the listener hears only changes.
 */
package com.garlemex.sdk.player.networkcheck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkTypesStateChecker extends AbstractNetworkStateChecker {
    private final int[] networkTypes;

    public NetworkTypesStateChecker(int... networkTypes) {
        this.networkTypes = networkTypes;
    }

    public int[] getNetworkTypes() {
        return this.networkTypes;
    }

    public void checkNetworkState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Type order only sets how soon the loop stops; with no types the loop never runs and the
        // state becomes unavailable.
        for (int networkType : this.networkTypes) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networkType);
            // A type the device does not support yields null and counts as not connected.
            if (networkInfo != null && networkInfo.isConnected()) {
                setNetworkAvailable(true);
                return;
            }
        }
        setNetworkAvailable(false);
    }
}

package com.garlemex.sdk.player.networkcheck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ClassicRock extends Blues {
    private final int[] networkTypes;

    public ClassicRock(int... networkTypes) {
        this.networkTypes = networkTypes;
    }

    public int[] getNetworkTypes() {
        return this.networkTypes;
    }

    public void checkNetworkState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        int[] types = this.networkTypes;
        int length = types.length;
        // Any one connected type counts; the types are tried in the given order and the first
        // match stops the loop.
        for (int i = 0; i < length; i++) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(types[i]);
            if (networkInfo != null && networkInfo.isConnected()) {
                setNetworkAvailable(true);
                return;
            }
        }
        // Also reached when no types were given, so an empty array always reports unavailable.
        setNetworkAvailable(false);
    }
}

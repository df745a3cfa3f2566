/*
 * Keeps a cached network-available flag and tells the one registered listener only when a subclass
 * changes its value. Subclasses decide availability and report it through setNetworkAvailable;
 * callers read the cached flag.
 */
package com.garlemex.sdk.player.networkcheck;

public abstract class AbstractNetworkStateChecker implements NetworkStateChecker {
    private boolean networkAvailable;
    private NetworkStateListener stateListener;

    public AbstractNetworkStateChecker() {
        // The flag starts as available, so a first check that finds a connection fires no event,
        // while a first check that finds none does.
        this.networkAvailable = true;
    }

    public final boolean isNetworkAvailable() {
        return this.networkAvailable;
    }

    public final void setNetworkStateListener(NetworkStateListener listener) {
        this.stateListener = listener;
    }

    protected final void setNetworkAvailable(boolean networkAvailable) {
        // Equal values are ignored, so repeated checks with the same result reach the listener
        // once per actual change.
        if (this.networkAvailable != networkAvailable) {
            this.networkAvailable = networkAvailable;
            if (this.stateListener != null) {
                this.stateListener.networkStateChanged(this.networkAvailable);
            }
        }
    }
}

/*
 * Stores a single PlayerListener and forwards error and position callbacks to it, skipping them
 * while no listener is set.
 */
package com.garlemex.sdk.player.impl;

public abstract class AbstractNativePlayerBridge implements Player {

    private PlayerListener nativePlayerListener;

    /**
     * A later call replaces the earlier listener, and passing null turns forwarding off.
     */
    @Override
    public final void setNativePlayerListener(PlayerListener listener) {
        nativePlayerListener = listener;
    }

    protected final void notifyError(Exception exception) {
        if (nativePlayerListener != null) {
            nativePlayerListener.onError(exception);
        }
    }

    protected final void notifyProgress(long position) {
        if (nativePlayerListener != null) {
            nativePlayerListener.onPositionChanged(position);
        }
    }

}

package com.garlemex.sdk.player.impl;

/**
 * Callback interface for the native player.
 *
 */
public interface PlayerListener {

    /**
     * Notification indicating that the playback has just reach the given
     * position.
     *
     * @param position the current position of the playback in ms.
     */
    void onPositionChanged(long position);

    /**
     * Called when an error occurs in the underlying player implementation
     *
     * @param error the exception describing the error
     */
    void onError(Exception error);
}

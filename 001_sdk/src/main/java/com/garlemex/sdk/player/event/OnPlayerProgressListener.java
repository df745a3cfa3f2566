package com.garlemex.sdk.player.event;

/**
 * Told of the playback position, in ms.
 */
public interface OnPlayerProgressListener {

    void onPlayerProgress(long timePosition);
}

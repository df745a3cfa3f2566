package com.garlemex.sdk.player.event;

/**
 * Told of a playback error, with the position in ms.
 */
public interface OnPlayerErrorListener {

    void onPlayerError(Exception e, long timePosition);
}

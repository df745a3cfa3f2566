package com.garlemex.sdk.player.event;

/**
 * Told of each change of the player's state, with the position in ms.
 */
public interface OnPlayerStateChangeListener {

    void onPlayerStateChange(PlayerState state, long timePosition);
}

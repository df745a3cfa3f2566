package com.garlemex.sdk.player.event;

/**
 * The states of a player's buffer download.
 */
public enum BufferState {
    STARTED, PAUSED, STOPPED
}

package com.garlemex.sdk.player.event;

/**
 * The states of a player.
 */
public enum PlayerState {
    STARTED, INITIALIZING, READY, PLAYING, PAUSED, WAITING_FOR_DATA, PLAYBACK_COMPLETED, STOPPED,
    RELEASED
}

/*
 * Gives each concrete state a default for every transition, so a subclass overrides only the moves
 * allowed from the PlayerState it represents. Any other call throws IllegalStateException, and the
 * message names both the current state and the requested target.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.PlayerState;

/**
 * Base player state: every transition is rejected unless a subclass overrides it.
 */
public abstract class AbstractPlayerState {

    /**
     * Set once in the constructor and never reassigned here, so a state object always reports the
     * same PlayerState.
     */
    private PlayerState state;

    protected AbstractPlayerState(PlayerState state) {
        this.state = state;
    }

    /**
     * Retrieve the current state.
     *
     * @return The current state.
     */
    public final PlayerState getState() {
        return state;
    }

    /**
     * The base version ignores the offset and track token. Only an overriding state uses them.
     */
    public void initialize(long offset, String trackToken) {
        throw new IllegalStateException("Invalid transition from " + state + " to state " + PlayerState.INITIALIZING);
    }

    public void play() {
        throw new IllegalStateException("Invalid transition from " + state + " to state " + PlayerState.PLAYING);
    }

    public void pause() {
        throw new IllegalStateException("Invalid transition from " + state + " to state " + PlayerState.PAUSED);
    }

    public void waitForData() {
        throw new IllegalStateException("Invalid transition from " + state + " to state " + PlayerState.WAITING_FOR_DATA);
    }

    /**
     * The only transition here that does not throw by default.
     */
    public void doNothing() {
        // Do nothing by default
    }

    /**
     * Names PLAYING as its target just as play() does, so the two error messages read the same.
     */
    public void resume() {
        throw new IllegalStateException("Invalid transition from " + state + " to state " + PlayerState.PLAYING);
    }

    public void playbackCompleted() {
        throw new IllegalStateException("Invalid transition from " + state + " to state " + PlayerState.PLAYBACK_COMPLETED);
    }

    public void stop() {
        throw new IllegalStateException("Invalid transition from " + state + " to state " + PlayerState.STOPPED);
    }

    public void release() {
        throw new IllegalStateException("Invalid transition from " + state + " to state " + PlayerState.RELEASED);
    }

}

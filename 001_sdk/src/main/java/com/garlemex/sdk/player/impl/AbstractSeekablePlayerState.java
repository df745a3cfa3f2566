package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.PlayerState;

/**
 * Class implementing the State design pattern for Player state
 * management.
 * 
 *
 */
public abstract class AbstractSeekablePlayerState {

  /**
   * Current instance state.
   */
  private final PlayerState state;

  /**
   * Whether this state allows to seek or not.
   */
  private boolean seekable;

  /**
   * Instantiates a new AbstractSeekablePlayerState.
   * 
   * @param state player state attached to subclass.
   * @param seekable allows/refuses the "seek" action for this state.
   */
  protected AbstractSeekablePlayerState(PlayerState state, boolean seekable) {
    // Subclasses fix the state and its seekability here. seekable is private and only assigned in
    // this constructor, so it never changes for an instance.
    this.state = state;
    this.seekable = seekable;
  }

  /**
   * @return the current player state.
   */
  public final PlayerState getState() {
    return this.state;
  }

  /**
   * Default "initialize" behaviour : throws {@link IllegalStateException}.
   * 
   * @param mediaId id of the track to play.
   * @param trackToken stream token of the track to play
   * @param sampleRate target PCM audio sampling rate, in samples per second.
   * @param encodingBitRateKbps encoding bit rate, in kbps.
   */
  public void init(long mediaId, String trackToken, int sampleRate, int encodingBitRateKbps) {
    // Every transition throws unless a subclass overrides it, so a state allows exactly the
    // transitions it overrides. The message names the current state and the requested target.
    throw new IllegalStateException("Invalid transition from "
        + state + " to state " + PlayerState.INITIALIZING);
  }

  /**
   * Default "play" behaviour : throws {@link IllegalStateException}.
   */
  public void play() {
    throw new IllegalStateException("Invalid transition from "
        + state + " to state " + PlayerState.PLAYING);
  }

  /**
   * Default "pause" behaviour : throws {@link IllegalStateException}.
   */
  public void pause() {
    throw new IllegalStateException("Invalid transition from "
        + state + " to state " + PlayerState.PAUSED);
  }

  /**
   * Default "wait for data" behaviour : throws {@link IllegalStateException}.
   */
  public void waitForData() {
    throw new IllegalStateException("Invalid transition from "
        + state + " to state " + PlayerState.WAITING_FOR_DATA);
  }

  /**
   * Default "resume" behaviour : throws {@link IllegalStateException}.
   */
  public void resume() {
    // Resume names PLAYING as its target, the same as play, so a refused resume and a refused play
    // produce the same message.
    throw new IllegalStateException("Invalid transition from "
        + state + " to state " + PlayerState.PLAYING);
  }

  /**
   * Default complete behavior : throws {@link IllegalStateException}.
   */
  public void complete() {
    throw new IllegalStateException("Invalid transition from "
        + state + " to state " + PlayerState.PLAYBACK_COMPLETED);
  }

  /**
   * Default stop behavior : throws {@link IllegalStateException}.
   */
  public void stop() {
    throw new IllegalStateException("Invalid transition from "
        + state + " to state " + PlayerState.STOPPED);
  }

  /**
   * Default release behavior : throws {@link IllegalStateException}.
   */
  public void release() {
    throw new IllegalStateException("Invalid transition from "
        + state + " to state " + PlayerState.RELEASED);
  }

  /**
   * Called when entering the particular state.
   */
  public void enter() {
    // Do nothing.
  }

  /**
   * Reflects the flag given to the constructor. Seeking is ignored in any state that returns false
   * here.
   */
  public final boolean isSeekable() {
    return seekable;
  }
}

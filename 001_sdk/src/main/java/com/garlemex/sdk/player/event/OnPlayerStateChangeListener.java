package com.garlemex.sdk.player.event;

/**
 * Told of each change of the player's state, with the position in ms.
 */
public interface OnPlayerStateChangeListener {

  /**
   * Called when the player's state changed.
   *
   * @param state the new state of the player
   * @param timePosition the playback position, in ms
   */
  public void onPlayerStateChange(PlayerState state, long timePosition);
}

package com.garlemex.sdk.player.event;

/**
 * Told of the events of a radio player, also when the radio refuses one more skip.
 */
public interface RadioPlayerListener extends PlayerWrapperListener {

  /**
   * Called when the radio refused to skip to its next track, the user having skipped too often.
   */
  public void onTooManySkipsException();
}

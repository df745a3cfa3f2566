package com.garlemex.sdk.player.event;

/**
 * Told of a playback error, with the position in ms.
 */
public interface OnPlayerErrorListener {

  /**
   * Called when an error occurred while playing.
   *
   * @param e the exception that occurred
   * @param timePosition the playback position, in ms
   */
  public void onPlayerError(Exception e, long timePosition);
}

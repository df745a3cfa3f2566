package com.garlemex.sdk.player.event;

/**
 * Told of the playback position, in ms.
 */
public interface OnPlayerProgressListener {

  /**
   * Called periodically while playing.
   *
   * @param timePosition the playback position, in ms
   */
  public void onPlayerProgress(long timePosition);
}

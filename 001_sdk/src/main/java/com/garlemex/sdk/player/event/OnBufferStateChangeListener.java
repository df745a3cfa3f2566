package com.garlemex.sdk.player.event;

/**
 * Told of each change of the buffer's state, with the percentage downloaded.
 */
public interface OnBufferStateChangeListener {

  /**
   * Called when the buffer's state changed.
   *
   * @param state the new state of the buffer
   * @param percent the percentage of the stream downloaded
   */
  public void onBufferStateChange(BufferState state, double percent);
}

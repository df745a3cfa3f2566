package com.garlemex.sdk.player.event;

/**
 * Told of the percentage of the stream downloaded.
 */
public interface OnBufferProgressListener {

  /**
   * Called when more of the stream was downloaded.
   *
   * @param percent the percentage of the stream downloaded
   */
  public void onBufferProgress(double percent);
}

package com.garlemex.sdk.player.event;

/**
 * Told of a download error, with the percentage downloaded.
 */
public interface OnBufferErrorListener {

  /**
   * Called when the download of the stream failed.
   *
   * @param e the exception that stopped the download
   * @param percent the percentage of the stream downloaded
   */
  public void onBufferError(Exception e, double percent);
}

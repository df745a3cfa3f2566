package com.garlemex.sdk.player.event;

/**
 * Told of a download error, with the percentage downloaded.
 */
public interface OnBufferErrorListener {

    void onBufferError(Exception e, double percent);
}

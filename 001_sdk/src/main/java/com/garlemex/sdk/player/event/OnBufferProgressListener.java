package com.garlemex.sdk.player.event;

/**
 * Told of the percentage of the stream downloaded.
 */
public interface OnBufferProgressListener {

    void onBufferProgress(double percent);
}

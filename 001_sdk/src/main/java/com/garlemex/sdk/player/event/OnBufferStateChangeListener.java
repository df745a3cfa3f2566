package com.garlemex.sdk.player.event;

/**
 * Told of each change of the buffer's state, with the percentage downloaded.
 */
public interface OnBufferStateChangeListener {

    void onBufferStateChange(BufferState state, double percent);
}

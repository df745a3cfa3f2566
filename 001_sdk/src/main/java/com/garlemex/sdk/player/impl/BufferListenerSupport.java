/*
 * Holds at most one listener for each kind of buffer event and lets subclasses report progress,
 * state changes and errors to it. An event whose listener is unset is dropped.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;

public abstract class BufferListenerSupport implements BufferedStream {

    private OnBufferProgressListener progressListener;

    private OnBufferStateChangeListener stateChangeListener;

    private OnBufferErrorListener errorListener;

    /**
     * Replaces any earlier listener, and passing null stops progress events from being delivered.
     */
    @Override
    public final void setOnBufferProgressListener(OnBufferProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public final void setOnBufferStateChangeListener(OnBufferStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    @Override
    public final void setOnBufferErrorListener(OnBufferErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * The null check lets buffering code report events unconditionally, even before any listener
     * is registered.
     */
    protected final void onBufferProgress(double percent) {
        if (progressListener != null) {
            progressListener.onBufferProgress(percent);
        }
    }

    protected final void onBufferStateChange(BufferState state, double percent) {
        if (stateChangeListener != null) {
            stateChangeListener.onBufferStateChange(state, percent);
        }
    }

    /**
     * The error goes to the listener and is not thrown, so the caller keeps running after
     * reporting it.
     */
    protected final void onBufferError(Exception error, double percent) {
        if (errorListener != null) {
            errorListener.onBufferError(error, percent);
        }
    }
}

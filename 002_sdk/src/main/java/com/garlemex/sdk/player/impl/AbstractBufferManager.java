package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;

/**
 * The base implementation of the {@link BufferManager}.
 *
 */
public abstract class AbstractBufferManager implements BufferManager {
    /**
     * The buffer progress listener.
     */
    private OnBufferProgressListener progressListener = null;
    /**
     * The buffer state change listener.
     */
    private OnBufferStateChangeListener stateListener = null;
    /**
     * The buffer error listener.
     */
    private OnBufferErrorListener errorListener = null;

    /**
     * Set the buffer progress listener.
     * @param listener the new buffer progress listener.
     */
    @Override
    public void setOnBufferProgressListener(OnBufferProgressListener listener) {
        // A null listener is accepted and silences these events; PlayerImpl relies on this to
        // detach an old buffer manager.
        progressListener = listener;
    }

    /**
     * Set the buffer state change listener.
     * @param listener the new buffer state change listener.
     */
    @Override
    public void setOnBufferStateChangeListener(OnBufferStateChangeListener listener) {
        stateListener = listener;
    }

    /**
     * Set the buffer error listener.
     * @param listener the new buffer error listener.
     */
    @Override
    public void setOnBufferErrorListener(OnBufferErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Notify the listeners that the buffer progression has been made.
     * @param progress the current progress.
     */
    protected final void notifyProgress(double progress) {
        // Notifications are dropped while no listener is set, so events raised before registration
        // are not replayed later.
        if (progressListener != null) {
            progressListener.onBufferProgress(progress);
        }
    }

    /**
     * Notify the listeners that the buffer has change its state / sub-state.
     * @param newState the new state.
     * @param progress the current progression.
     */
    protected final void notifyStateChange(BufferState newState, double progress) {
        if (stateListener != null) {
            stateListener.onBufferStateChange(newState, progress);
        }
    }

    /**
     * Notify the listeners that an error occurred while buffering.
     * @param e the exception.
     * @param progress the current progression.
     */
    protected final void notifyError(Exception e, double progress) {
        // A null error listener means buffering errors are not reported to anyone, so the player
        // is not stopped by them.
        if (errorListener != null) {
            errorListener.onBufferError(e, progress);
        }
    }
}

/*
 * Keeps six separate listener lists, three for playback (progress, state, error) and three for
 * buffering, and passes each event to every listener in the matching list. Clients register
 * through the final add and remove methods from Player. Subclasses report events through the
 * notify helpers, which call the listeners synchronously on the caller's thread, in the order they
 * were added. The lists are unsynchronized ArrayLists that both sides share.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.Player;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPlayer implements Player {

    private final List<OnPlayerProgressListener> playerProgressListeners;

    private final List<OnPlayerStateChangeListener> playerStateListeners;

    private final List<OnPlayerErrorListener> playerErrorListeners;

    private final List<OnBufferProgressListener> bufferProgressListeners;

    private final List<OnBufferStateChangeListener> bufferStateListeners;

    private final List<OnBufferErrorListener> bufferErrorListeners;

    /**
     * All lists start empty, so a notify call made before any registration does nothing.
     */
    public AbstractPlayer() {
        playerProgressListeners = new ArrayList<OnPlayerProgressListener>();
        playerStateListeners = new ArrayList<OnPlayerStateChangeListener>();
        playerErrorListeners = new ArrayList<OnPlayerErrorListener>();
        bufferProgressListeners = new ArrayList<OnBufferProgressListener>();
        bufferStateListeners = new ArrayList<OnBufferStateChangeListener>();
        bufferErrorListeners = new ArrayList<OnBufferErrorListener>();
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice per event. A null listener is
     * accepted here but makes the next notify throw NullPointerException.
     */
    @Override
    public final void addOnPlayerProgressListener(OnPlayerProgressListener listener) {
        playerProgressListeners.add(listener);
    }

    /**
     * ArrayList.remove drops only the first equal entry, so one call undoes one add, and removing
     * a listener that was never added does nothing.
     */
    @Override
    public final void removeOnPlayerProgressListener(OnPlayerProgressListener listener) {
        playerProgressListeners.remove(listener);
    }

    @Override
    public final void addOnPlayerStateChangeListener(OnPlayerStateChangeListener listener) {
        playerStateListeners.add(listener);
    }

    @Override
    public final void removeOnPlayerStateChangeListener(OnPlayerStateChangeListener listener) {
        playerStateListeners.remove(listener);
    }

    @Override
    public final void addOnPlayerErrorListener(OnPlayerErrorListener listener) {
        playerErrorListeners.add(listener);
    }

    @Override
    public final void removeOnPlayerErrorListener(OnPlayerErrorListener listener) {
        playerErrorListeners.remove(listener);
    }

    /**
     * The loop uses the list's iterator, so a listener that adds or removes a listener of the same
     * kind during its callback makes this throw ConcurrentModificationException. An exception
     * thrown by a listener also stops the remaining listeners from being called.
     */
    protected final void notifyPlayerProgress(long position) {
        for (OnPlayerProgressListener listener : playerProgressListeners) {
            listener.onPlayerProgress(position);
        }
    }

    /**
     * Unlike the other notify helpers, this one is public, so code outside the subclass can also
     * push state events. The position is passed through unchanged with the state.
     */
    public final void notifyPlayerStateChange(PlayerState state, long position) {
        for (OnPlayerStateChangeListener listener : playerStateListeners) {
            listener.onPlayerStateChange(state, position);
        }
    }

    /**
     * Hands each listener the exception together with the playback position given by the caller.
     */
    protected final void notifyPlayerError(Exception exception, long position) {
        for (OnPlayerErrorListener listener : playerErrorListeners) {
            listener.onPlayerError(exception, position);
        }
    }

    @Override
    public final void addOnBufferProgressListener(OnBufferProgressListener listener) {
        bufferProgressListeners.add(listener);
    }

    @Override
    public final void removeOnBufferProgressListener(OnBufferProgressListener listener) {
        bufferProgressListeners.remove(listener);
    }

    @Override
    public final void addOnBufferStateChangeListener(OnBufferStateChangeListener listener) {
        bufferStateListeners.add(listener);
    }

    @Override
    public final void removeOnBufferStateChangeListener(OnBufferStateChangeListener listener) {
        bufferStateListeners.remove(listener);
    }

    @Override
    public final void addOnBufferErrorListener(OnBufferErrorListener listener) {
        bufferErrorListeners.add(listener);
    }

    @Override
    public final void removeOnBufferErrorListener(OnBufferErrorListener listener) {
        bufferErrorListeners.remove(listener);
    }

    /**
     * Buffer progress is a double percentage that is passed through as given, with no range check.
     */
    protected final void notifyBufferProgress(double percent) {
        for (OnBufferProgressListener listener : bufferProgressListeners) {
            listener.onBufferProgress(percent);
        }
    }

    protected final void notifyBufferStateChange(BufferState state, double percent) {
        for (OnBufferStateChangeListener listener : bufferStateListeners) {
            listener.onBufferStateChange(state, percent);
        }
    }

    protected final void notifyBufferError(Exception exception, double percent) {
        for (OnBufferErrorListener listener : bufferErrorListeners) {
            listener.onBufferError(exception, percent);
        }
    }

}

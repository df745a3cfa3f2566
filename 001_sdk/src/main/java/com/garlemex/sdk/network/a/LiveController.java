/*
 * Declares the operations of a live controller: adding listeners, subscribing, playing a track id
 * and releasing.
 */
package com.garlemex.sdk.network.a;

public interface LiveController {

    public abstract void addListener(LiveListener listener);

    public abstract void subscribe();

    public abstract void play(long trackId);

    public abstract void release();

}

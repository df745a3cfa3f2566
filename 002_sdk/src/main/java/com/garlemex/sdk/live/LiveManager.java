package com.garlemex.sdk.live;

import com.garlemex.sdk.live.event.LimitationListener;

/**
 * Sends plays to the live service and reports stream limitation to listeners.
 */
public interface LiveManager {

    public void start2();
    
    public void addListener(LimitationListener listener);
    
    public void sendPlay(long songId);
    
    /**
     * Stops the live connection and clean after itself.
     */
    public void stop();
}

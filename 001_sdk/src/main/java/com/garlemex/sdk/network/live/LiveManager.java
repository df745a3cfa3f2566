package com.garlemex.sdk.network.live;

/**
 * Entry-point of the Deezer Live Service.
 * 
 */
public interface LiveManager {
    
    /**
     * Add a listener to the Live Manager.
     * 
     * You can be notified of implementation-specific events like a play occuring
     * through any app, a connection lost, authentication error...
     * 
     * @param listener any listener to use. Null values are ignored.
     */
    public void addListener(LiveListener listener);
    
    /**
     * Connects the Manager to the Live Service. Is asynchronous, not blocking.
     */
    public void start();
    
    /**
     * Report a playback of track with given ID to the Deezer Service.
     * 
     * Will only work is the service is started. This method should be called
     * on track end, when you're starting a new one.
     * 
     * @param sngId ID of the track.
     */
    public void play(long sngId);
    
    /**
     * Closes this manager, it can't be reopened and you also have to re-create
     * a new Manager and add your listeners to it.
     */
    public void stop();
}

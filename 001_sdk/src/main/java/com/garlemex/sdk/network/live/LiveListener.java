package com.garlemex.sdk.network.live;

/**
 * This listener is notified of theLive Manager implementation-specific events. Live Manager can be implemented using
 * websockets or other technologies. This interface is here to be the specific communication channel between every
 * implementations and final developpers.
 */
public interface LiveListener {

    /** This callback is called when we received a play action from the same user but from a different Deezer app.
     * Mainly : from desktop app to a mobile one, or from another mobile one.**/
    public void onPlay();

    /** This callback is called when we have an authentication error with the service (and the keys wrong or expired). **/
    public void onAuthError();

    /** This callback is called when the Live service connection was lost or could not be established. **/
    public void onConnectionLost();
}

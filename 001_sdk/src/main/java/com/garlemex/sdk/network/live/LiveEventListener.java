package com.garlemex.sdk.network.live;

import com.garlemex.sdk.network.live.event.LiveEvent;
import com.garlemex.sdk.network.live.event.LiveException;

/**
 * Receives what the websocket brings: events, and errors of the connection.
 */
public interface LiveEventListener {

    /**
     * @param event the parsed event, or null for a message that is no handled event
     */
    void onEvent(LiveEvent event);

    /**
     * @param exception what went wrong with the connection
     */
    void onError(LiveException exception);
}

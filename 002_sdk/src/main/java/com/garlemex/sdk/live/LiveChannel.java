/*
 * Contract for a live message channel: an event listener receives incoming live events, send posts
 * one outgoing text message and may fail, and close ends the channel.
 */
package com.garlemex.sdk.live;

import com.garlemex.sdk.live.event.LiveEventListener;
import com.garlemex.sdk.live.event.LiveException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public interface LiveChannel {

    public void setEventListener(LiveEventListener handler);

    public void send(String message) throws JSONException, JSONException,
            ClientProtocolException, IOException, LiveException;

    public void close();

}

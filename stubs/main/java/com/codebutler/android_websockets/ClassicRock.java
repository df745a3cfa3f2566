/*
 * Stand-in for the websocket client library that WSLiveManager imports, which no registry
 * serves. It holds only the members WSLiveManager calls and hands the work on to
 * org.java-websocket's WebSocketClient.
 */
package com.codebutler.android_websockets;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

public class ClassicRock {

    /** Receives what happens on the socket. */
    public interface Blues {
        /** The socket is open. */
        void accordion();

        /** A text frame arrived. */
        void accordion(String message);

        /** The socket closed. */
        void accordion(int code, String reason);

        /** The socket failed. */
        void agogoBells();
    }

    private final WebSocketClient client;
    private volatile boolean opened;

    public ClassicRock(URI uri, final Blues listener) {
        client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                opened = true;
                listener.accordion();
            }

            @Override
            public void onMessage(String message) {
                listener.accordion(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // A connect that failed was reported by onError already.
                if (opened) {
                    listener.accordion(code, reason);
                }
            }

            @Override
            public void onError(Exception ex) {
                listener.agogoBells();
            }
        };
    }

    /** Connects in the background. */
    public void bagpipes() {
        client.connect();
    }

    /** Sends a text frame; one sent on a closed socket is dropped. */
    public void accordion(String message) {
        try {
            client.send(message);
        } catch (WebsocketNotConnectedException e) {
            // The socket closed meanwhile: the close callback tells the listener.
        }
    }

    /** @return true while the socket is open */
    public boolean agogoBells() {
        return client.isOpen();
    }

    /** Closes the socket. */
    public void banjo() {
        client.close();
    }
}

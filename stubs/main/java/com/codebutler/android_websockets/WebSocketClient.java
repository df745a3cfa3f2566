/*
 * Stand-in for the websocket client library that WSLiveManager imports, which no registry
 * serves. It holds only the members WSLiveManager calls and hands the work on to
 * org.java-websocket's WebSocketClient.
 */
package com.codebutler.android_websockets;

import java.net.URI;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketClient {

    /** Receives what happens on the socket. */
    public interface Listener {
        /** The socket is open. */
        void onConnect();

        /** A text frame arrived. */
        void onMessage(String message);

        /** The socket closed. */
        void onDisconnect(int code, String reason);

        /** The socket failed. */
        void onError();
    }

    private final org.java_websocket.client.WebSocketClient client;
    private volatile boolean opened;

    public WebSocketClient(URI uri, final Listener listener) {
        client = new org.java_websocket.client.WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                opened = true;
                listener.onConnect();
            }

            @Override
            public void onMessage(String message) {
                listener.onMessage(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // A connect that failed was reported by onError already.
                if (opened) {
                    listener.onDisconnect(code, reason);
                }
            }

            @Override
            public void onError(Exception ex) {
                listener.onError();
            }
        };
    }

    /** Connects in the background. */
    public void connect() {
        client.connect();
    }

    /** Sends a text frame; one sent on a closed socket is dropped. */
    public void send(String message) {
        try {
            client.send(message);
        } catch (WebsocketNotConnectedException e) {
            // The socket closed meanwhile: the close callback tells the listener.
        }
    }

    /** @return true while the socket is open */
    public boolean isConnected() {
        return client.isOpen();
    }

    /** Closes the socket. */
    public void disconnect() {
        client.close();
    }
}

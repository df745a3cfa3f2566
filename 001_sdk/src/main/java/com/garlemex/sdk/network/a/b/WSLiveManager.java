package com.garlemex.sdk.network.a.b;

import com.codebutler.android_websockets.WebSocketClient;
import com.garlemex.sdk.network.a.LiveEventListener;
import com.garlemex.sdk.network.a.LiveMessages;
import com.garlemex.sdk.network.a.a.LiveEvent;
import com.garlemex.sdk.network.a.a.LiveException;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;

/**
 * Manages the Live service WebSocket connection.
 * A Live connection subscribes to a user's stream.
 *
 */
public final class WSLiveManager {

    /** The current user id. */
    private final long userId;

    /** The WebSocket client. */
    private WebSocketClient socket;

    private LiveEventListener listener;

    /** The message queue used to receive message to send. */
    private final BlockingQueue<String> messageQueue = new LinkedBlockingQueue<String>();


    public WSLiveManager(final String deezerToken, long userId) {
        if (deezerToken == null) {
            throw new IllegalArgumentException("WSLiveManager doesn't support null deezerToken.");
        }

        this.userId = userId;

        try {
            final StringBuilder builder = new StringBuilder();
            final String baseUrl = "https://live.garlemex.com/".replaceFirst("^http(s?)://", "ws$1://");

            builder.append(baseUrl);
            builder.append("ws/");
            builder.append(deezerToken);

            socket = new WebSocketClient(URI.create(builder.toString()), socketListener);
            // Starts the connection.
            socket.connect();

        } catch(Exception e) {
            // Connection setup failures leave no socket; start reports them as a socket error.
        }
    }

    /**
     * Subscribe to a User LIVE service through a Web Socket to receive further events.
     * This method asks to the server to subscribe to the User stream and begins
     * to notify the given {@link LiveEventListener} when a {@link LiveEvent} is received.
     *
     * @param mndListener The {@link LiveEventListener} to notify when a {@link LiveEvent} is received.
     */
    public final void start(final LiveEventListener mndListener) {
        if (mndListener == null) {
            throw new IllegalArgumentException("The listener can't be null.");
        }

        if (listener != null) {
            throw new IllegalStateException("LiveManager had already been started. Can't be started again.");
        }

        this.listener = mndListener;
        if (socket == null) {
            socketListener.onError();
        }

        JSONArray stream = new JSONArray();
        stream.put("sub");
        stream.put(LiveMessages.streamTopic(this.userId));

        send(stream.toString());
    }

    public final void stop() {
        if (socket == null || socket.isConnected() == false) {
            // Already stopped.
            return;
        }

        JSONArray stream = new JSONArray();
        stream.put("unsub");
        stream.put(LiveMessages.streamTopic(this.userId));

        send(stream.toString());

        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            // Waiting has been interrupted.
        }

        queueThread.shutdown();
        socket.disconnect();

        this.listener = null;
    }

    public final void send(String message) {
        boolean queued = false;

        while (queued == false) {
            queued = messageQueue.offer(message);
        }
    }



    private final WebSocketClient.Listener socketListener = new WebSocketClient.Listener() {

        @Override
        public final void onConnect() {
            queueThread.start();
        }

        @Override
        public final void onMessage(String msg) {
            LiveEvent event = LiveMessages.parseEvent(msg);
            // stop() clears the listener.
            if (listener != null) {
                listener.onEvent(event);
            }
        }

        @Override
        public final void onError() {
            // stop() clears the listener, so it is read before.
            final LiveEventListener current = listener;
            if (socket != null) {
                // Close the connection if it is still open.
                if (socket.isConnected()) {
                    stop();
                }
            }

            if (current != null) {
                current.onError(new LiveException());
            }
        }

        @Override
        public final void onDisconnect(int code, String message) {
            final StringBuilder builder = new StringBuilder();

            builder.append("WS connection closed because of #");
            builder.append(code);
            builder.append(" : ");
            builder.append(message);

            queueThread.shutdown();

            if (listener != null) {
                listener.onError(
                        new LiveException(LiveException.ErrorType.CONNECTION_LOST, "Connection lost", (byte) 0));
            }
        }
    };

    /** The queue dispatcher : Sender. */
    private final MessageQueueThread queueThread = new MessageQueueThread();

    private final class MessageQueueThread extends Thread {
        private volatile boolean stopped;

        public MessageQueueThread() {
            this.setName("LiveMessageQueue");
        }

        @Override
        public final void run() {
            while (! stopped) {
                try {
                    final String msg = messageQueue.take();
                    if (msg != null) {
                        socket.send(msg);
                    }
                } catch (final InterruptedException e) {
                    // Interrupted while waiting; keep looping.
                }
            }
        }

        public final void shutdown() {
            stopped = true;
            // Ends a wait on the empty queue.
            interrupt();
        }
    };

}

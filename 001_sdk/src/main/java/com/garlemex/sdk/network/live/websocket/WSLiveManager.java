/*
 * Opens a websocket to the live URL, subscribes to the user's channel and forwards each incoming
 * frame, parsed by LiveMessages, and each socket error to a single LiveEventListener. Outgoing
 * frames are put on the pending queue by send and written to the socket by the MessageQueue
 * thread, which is started only in onConnect, so frames queued earlier wait there until the socket
 * connects. unsubscribe queues an unsub frame, pauses, stops that thread, disconnects and drops
 * the listener.
 */
package com.garlemex.sdk.network.live.websocket;

import com.codebutler.android_websockets.WebSocketClient;
import com.codebutler.android_websockets.WebSocketClient.Listener;
import com.garlemex.sdk.network.live.LiveEventListener;
import com.garlemex.sdk.network.live.LiveMessages;
import com.garlemex.sdk.network.live.event.LiveEvent;
import com.garlemex.sdk.network.live.event.LiveException;
import com.garlemex.sdk.network.live.event.LiveException.ErrorType;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;

/**
 * Websocket implementation of the Manager.
 */
public final class WSLiveManager {

    /**
     * Sender thread: sends pending frames one by one, and when the queue is empty parks on lock
     * until wake or terminate.
     */
    private final class MessageQueue extends Thread {
        private volatile boolean terminated;
        private volatile boolean waiting;
        private final Object lock = new Object();
        
        public MessageQueue() {
            super.setName("LiveMessageQueue");
        }
        
        @Override
        public void run() {
            while(!terminated) {
                //Check if we have pending messages
                String message = pending.poll();
                if (message != null) {
                    client.send(message);
                } else if (!waiting) {
                    synchronized (lock) { //Wait until there is something to do.
                        try {
                            waiting = true;
                            // Looked at again once waiting is set, so a message or a terminate
                            // whose wake saw no waiting is not missed.
                            if (pending.isEmpty() && !terminated) {
                                lock.wait();
                            }
                            waiting = false;
                            // waiting is already false during this 50 ms pause, so a wake call
                            // made now returns without locking and the frame is picked up by the
                            // next poll.
                            sleep(50L);
                        } catch (InterruptedException e) {
                            waiting = false;
                            try {
                                sleep(500L);
                            } catch (Exception e1) {
                                Thread.yield();
                            }
                        }
                    }
                }
            }
        }
        
        /**
         * Locks and notifies only when the thread has flagged itself waiting; a frame offered just
         * before the flag is set is caught by the re-check in run.
         */
        public void wake() {
            if (waiting) {
                synchronized (lock) {
                    waiting = false;
                    lock.notify();
                }
            }
        }
        
        /**
         * run leaves at its next loop test, so frames still pending at that point are never sent.
         */
        public void terminate() {
            terminated = true;
            wake();
        }
    }
    
    /**
     * Unbounded LinkedBlockingQueue, filled by send from any thread and drained only by
     * messageThread.
     */
    private final BlockingQueue<String> pending = new LinkedBlockingQueue<String>();
    
    private WebSocketClient client;
    private final long userId;
    
    private LiveEventListener listener;
    
    private final Listener clientListener = new Listener() {
        
        @Override
        public void onError() {
            // unsubscribe clears listener, so the listener is read before it.
            LiveEventListener current = listener;
            if (client != null && client.isConnected()) {
                unsubscribe();
            }
            
            // subscribe calls this when there is no client, so the UNKNOWN_ERROR reaches the
            // listener it has just set.
            if (current != null) {
                current.onError(new LiveException(ErrorType.UNKNOWN_ERROR, "Live Websocket Error", (byte) 0));
            }
        }
        
        @Override
        public void onDisconnect(int code, String reason) {
            messageThread.terminate();
            if (listener != null) {
                listener.onError(new LiveException(ErrorType.CONNECTION_LOST, "Connection lost", (byte) 0));
            }
        }
        
        @Override
        public void onMessage(String message) {
            // parseEvent returns null for frames it does not handle, and that null is still passed
            // on to the listener.
            LiveEvent event = LiveMessages.parseEvent(message);
            if (listener != null) {
                listener.onEvent(event);
            }
        }
        
        @Override
        public void onConnect() {
            messageThread.start();
        }
    };

    private final MessageQueue messageThread = new MessageQueue();

    
    
    public WSLiveManager(String liveUrl, String deezerToken, long userId){
        if (deezerToken == null){
            throw new IllegalArgumentException("WSLiveManager doesn't support null deezerToken.");
        }
        
        this.userId = userId;
        
        try {
            StringBuilder sb = new StringBuilder();
            // The $1 keeps the optional s, so an https URL becomes wss and an http URL becomes ws;
            // "ws/" and the token are then appended.
            String webSocketUrl = liveUrl.replaceFirst("^http(s?)://", "ws$1://");
            sb.append(webSocketUrl + "ws/");
            sb.append(deezerToken);
            URI wssurl = URI.create(sb.toString());
            
            this.client = new WebSocketClient(wssurl, this.clientListener);
            this.client.connect();
        } catch (Exception e) {
            // Connection failures leave no client; subscribe reports them as a socket error.
        }
    }
    
    
    /**
     * Public methods - Join, Report, Close.
     */
     public void subscribe(LiveEventListener listener) {
        // A non-null listener marks a subscribe already made; unsubscribe clears it.
        if (listener == null) {
            throw new IllegalArgumentException("The listener can't be null.");
        } else if (this.listener != null) {
            throw new IllegalStateException("LiveManager had already been started. Can't be started again.");
        }
         
        this.listener = listener;
        // The sub frame is still queued afterwards, but with no client the sender thread never
        // starts, so it stays pending.
        if (client == null) {
            clientListener.onError();
        }
        long userId = this.userId;
        

        // For user 42 the frame is ["sub","42_42_STREAM"].
        JSONArray array = new JSONArray();
        array.put("sub");
        array.put(LiveMessages.channelName(userId));
        String message = array.toString();

        send(message);
    }

    public void unsubscribe() {
        // Nothing is sent or closed unless client.isConnected() returns true.
        if (this.client == null || !this.client.isConnected()) {
            return;
        }
        
        long userId = this.userId;
        JSONArray array = new JSONArray();
        array.put("unsub");
        array.put(LiveMessages.channelName(userId));
        String message = array.toString();

        send(message);
        
        
        try {
            // Leaves the sender thread 250 ms to write the queued unsub frame before terminate and
            // disconnect.
            Thread.sleep(250L);
        } catch (InterruptedException e) {
        }
        messageThread.terminate();
        this.client.disconnect();
        // Callbacks arriving after this line find no listener and forward nothing.
        this.listener = null;
    }

    public void send(String message){
        //Retry until the queue accepts the message.
        boolean accepted = false;
        
        while (!accepted) {
            // offer on this unbounded queue succeeds at once, so the loop makes a single pass.
            accepted = pending.offer(message);
        }
        // Has an effect only while the sender thread is parked; otherwise it finds the frame on
        // its next poll.
        messageThread.wake();
    }

   
}

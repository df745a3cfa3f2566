package com.garlemex.sdk.network.live.websocket;

import com.garlemex.sdk.model.User;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.live.LiveEventListener;
import com.garlemex.sdk.network.live.LiveListener;
import com.garlemex.sdk.network.live.LiveManager;
import com.garlemex.sdk.network.live.LiveMessages;
import com.garlemex.sdk.network.live.event.ActionEvent;
import com.garlemex.sdk.network.live.event.LiveEvent;
import com.garlemex.sdk.network.live.event.LiveException;
import com.garlemex.sdk.network.live.event.LiveException.ErrorType;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.JsonRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LiveManager, websocket implementation.
 */
public final class LiveManagerImpl implements LiveManager {

    //Attributes
    private final DeezerConnect connect;
    private WSLiveManager wsManager;
    
    private final List<LiveListener> listeners = new ArrayList<LiveListener>();
    
    private boolean stopped;
    
    /**
     * -1 marks the user ID as unknown. awaitUserId blocks until onResult replaces it or the
     * manager stops.
     */
    private long userId = -1L;
    /**
     * Ring of the last five UNIQID values sent by play. index is the next slot and wraps from 4
     * back to 0.
     */
    private final long[] timestamps = new long[5];
    private int index;
    private final Object userLock = new Object();
    
    private final JsonRequestListener userRequestListener = new JsonRequestListener() {
        @Override
        public void onResult(Object result, Object requestId) {
            // userId and wsManager are set under the lock that waiters read userId under, so code
            // after awaitUserId finds wsManager. A result that is not a User leaves the waiters
            // blocked.
            if (result instanceof User) {
                synchronized (userLock) {
                    userId = ((User) result).getId();
                    wsManager = new WSLiveManager(connect.getConfig().getLiveUrl(), connect.getAccessToken(),
                            userId);
                    userLock.notifyAll();
                }
            }
        }

        // Failing to fetch the user counts as a lost connection. wsManager is still null here, so
        // stop marks the manager stopped and releases the threads waiting for the user.
        @Override
        public void onUnparsedResult(String requestResponse, Object requestId) {
            notifyConnectionLost();
            LiveManagerImpl.this.stop();
        }

        @Override
        public void onException(Exception exception, Object requestId) {
            notifyConnectionLost();
            LiveManagerImpl.this.stop();
        }
        
    };

    private final LiveEventListener wsListener = new LiveEventListener() {
        @Override
        public void onEvent(LiveEvent event) {
            // Other events, including null, are ignored.
            if (event instanceof ActionEvent) {
                long uniqId = ((ActionEvent) event).getUniqId();
                // Plays sent by this manager are recognized by their timestamp and not notified.
                boolean ok = true;
                for (long id : timestamps) {
                    if (id == uniqId) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    notifyPlay();
                }
            }
        }
        
        @Override
        public void onError(LiveException exception) {
            if (exception.getType() == ErrorType.ERROR_NEED_API_AUTH) {
                notifyAuthError();
            } else if (exception.getType() == ErrorType.CONNECTION_LOST && !stopped) {
                notifyConnectionLost();
            }
        }
    };
    
    
    /**
     * Creates a new <code>LiveManager</code> related to the given {@link DeezerConnect} instance.
     *
     * @param connectInstance DeezerConnect to initialize the Live Service
     *
     */
    public LiveManagerImpl(final DeezerConnect connectInstance) {
        this.connect = connectInstance;
        
        DeezerRequest request = DeezerRequestFactory.requestCurrentUser();
        final AsyncDeezerTask task = new AsyncDeezerTask(connect, this.userRequestListener);
        // The current user is requested asynchronously. start and play wait for its ID before
        // touching wsManager.
        task.execute(request);
    }
    
    
    /**
     * Notfies all listeners of a Play event.
     */
    protected void notifyPlay() {
        for (LiveListener listener : listeners) {
            listener.onPlay();
        }
    }


    /**
     * Notfies all listeners of an Authentication Error event.
     */
    protected void notifyAuthError() {
        for (LiveListener listener : listeners) {
            listener.onAuthError();
        }
    }


    /**
     * Notifies all listeners of a Connection Lost event.
     */
    protected void notifyConnectionLost() {
        for (LiveListener listener : listeners) {
            listener.onConnectionLost();
        }
    }


    @Override
    public void addListener(LiveListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }


    @Override
    public void start() {
        (new Thread(){
            
            @Override
            public void run() {
                // Waits for the user ID, then 250 ms more, before subscribing, unless stopped.
                awaitUserId();
                try {
                    Thread.sleep(250L);
                } catch (InterruptedException e) {
                }
                if (!stopped) {
                    wsManager.subscribe(wsListener);
                }
            }
        }).start();
        
    }


    @Override
    public void play(final long sngId) {
        (new Thread() {
    
            @Override
            public void run() {
                try {
                    awaitUserId();
                    // The send time doubles as UNIQID so the echoed play can be filtered. Only the
                    // five most recent are kept, so an echo of an older play is reported.
                    long timestamp;
                    synchronized (timestamps) {
                        timestamps[index] = System.currentTimeMillis();
                        timestamp = timestamps[index];
                        index++;
                        index %= 5;
                    }
                    long userId = LiveManagerImpl.this.userId;

                    
                    JSONObject jObject = new JSONObject();
                    jObject.accumulate("USER_ID", userId);
                    // UNIQID is sent as a string, while parseEvent reads it with getLong. org.json
                    // converts numeric strings, so the echo still matches.
                    jObject.accumulate("UNIQID", String.valueOf(timestamp));
                    jObject.accumulate("SNG_ID", sngId);
                    
                    JSONObject wrapper = new JSONObject();
                    wrapper.accumulate("APP", "LIMITATION");
                    wrapper.accumulate("ACTION", "PLAY");
                    wrapper.accumulate("VALUE", jObject);
                    
                    JSONArray array = new JSONArray();
                    array.put("send");
                    array.put(LiveMessages.channelName(userId));
                    array.put(wrapper);
                    String message = array.toString();
                    wsManager.send(message);
                    
                } catch (Exception e) {
                }   
                
            }
            
        }).start();
    }


    @Override
    public void stop() {
        // Set before unsubscribing, so any later CONNECTION_LOST is not passed to listeners.
        this.stopped = true;
        synchronized (userLock) {
            userLock.notifyAll();
        }
        if (this.wsManager != null) {
            this.wsManager.unsubscribe();
        }
    }
    
    
    /**
     * Blocks the caller until userId is set or the manager is stopped, and returns at once if
     * either already holds. Interrupts are swallowed and the wait resumes.
     */
    private void awaitUserId() {
        synchronized (userLock) {
            boolean interrupted;
            do {
                interrupted = false;
                try {
                    if (userId == -1L && !stopped) {
                        userLock.wait();
                    }
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            } while ((userId == -1L && !stopped) || interrupted);
        }
    }

}

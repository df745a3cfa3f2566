/*
 * Detects when the same user plays in another session and tells the registered limitation
 * listeners. The constructor sends an asynchronous request for the current user. On success,
 * AuthListener passes the token and numeric id to connectChannel, which builds the channel and
 * wakes any waiters on lock; on failure it reports limitation lost and stops. start2 and sendPlay
 * each run on a new thread that first waits for that id. start2 attaches a LiveEventHandler, and
 * sendPlay posts a PLAY message tagged with a fresh unique id. Incoming events go through
 * checkLimitation, which uses those ids to ignore this manager's own messages.
 */
package com.garlemex.sdk.live.impl;

import com.garlemex.sdk.DeezerConnect;
import com.garlemex.sdk.DeezerError;
import com.garlemex.sdk.DeezerRequest;
import com.garlemex.sdk.OAuthException;
import com.garlemex.sdk.RequestListener;
import com.garlemex.sdk.live.LiveChannel;
import com.garlemex.sdk.live.LiveManager;
import com.garlemex.sdk.live.event.LimitationListener;
import com.garlemex.sdk.live.event.LiveEvent;
import com.garlemex.sdk.live.event.LiveEventListener;
import com.garlemex.sdk.live.event.LiveException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public final class DefaultLiveManager implements LiveManager {

    /**
     * Ring of the last five unique ids this manager sent. An incoming PLAY carrying any of them is
     * treated as its own echo.
     */
    private final long[] uniqIds = new long[5];
    private static int instanceCount = 0;
    private DeezerConnect deezerConnect;
    private int uniqIndex = 0;
    private LiveChannel liveChannel = null;
    private LiveManagerFactory liveManagerFactory = null;
    /**
     * Stays -1 until connectChannel stores the real id, and waitForUserId blocks while it is -1.
     */
    private long userId = -1;
    /**
     * Set by stop, which also releases the threads waiting for a user id that will not come.
     */
    private boolean stopped;
    private Object lock = new Object();
    private List<LimitationListener> listeners = new ArrayList<LimitationListener>();

    /**
     * Default constructor.
     * @param liveManagerFactory factory used to create the live channel.
     * @param deezerConnect DeezerConnect instance to communicate with Rest API.
     */
    public DefaultLiveManager(LiveManagerFactory liveManagerFactory, DeezerConnect deezerConnect) {
        this.liveManagerFactory = liveManagerFactory;
        this.deezerConnect = deezerConnect;
        instanceCount++;
        // we retrieve our user Id.
        DeezerRequest request = new DeezerRequest("/user/me");
        // The user id arrives asynchronously. On failure userId stays -1 and stop releases any
        // thread in waitForUserId.
        deezerConnect.requestAsync(request, new AuthListener());
    }

    @Override
    public void start2() {
        // Returns at once. The listener is attached on a background thread because the channel
        // exists only after the user id arrives.
        new Thread() {

            @Override
            public void run() {
                waitForUserId();
                try {
                    // The stopped check after the 200 ms pause skips attaching when stop has run
                    // in the meantime.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                if (!stopped) {
                    liveChannel.setEventListener(new LiveEventHandler());
                }
            }
        }.start();
    }

    /**
     * Ends only when connectChannel sets the id or stop sets stopped. Interrupts are swallowed and
     * the condition is checked again.
     */
    private void waitForUserId() {
        synchronized (lock) {
            while (userId == -1 && !stopped) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    @Override
    public void addListener(LimitationListener listener) {
        listeners.add(listener);

    }

    @Override
    public void sendPlay(final long songId) {
        // Each call gets its own thread, so the caller never blocks on the user id or the network.
        // Every send failure is dropped silently.
        new Thread() {
            @Override
            public void run() {
                waitForUserId();
                if (stopped) {
                    return;
                }
                try {
                    waitForUserId();
                    final long uniqId;
                    // The lock gives each concurrent sender its own slot. For example, with
                    // uniqIndex 4 the timestamp goes into slot 4 and the index becomes 5 % 5 = 0,
                    // so the sixth send overwrites the oldest id.
                    synchronized (uniqIds) {
                        uniqIds[uniqIndex] = System.currentTimeMillis();
                        uniqId = uniqIds[uniqIndex];
                        uniqIndex++;
                        uniqIndex %= 5;
                    }
                    // The message is APP LIMITATION and ACTION PLAY, with a VALUE that holds
                    // USER_ID, UNIQID as a string, and SNG_ID. checkLimitation parses this same
                    // shape when a message arrives.
                    JSONObject value;
                    value = new JSONObject();
                    value.accumulate("USER_ID", userId);
                    value.accumulate("UNIQID", String.valueOf(uniqId));
                    value.accumulate("SNG_ID", songId);
                    JSONObject liveMsg;
                    liveMsg = new JSONObject();
                    liveMsg.accumulate("APP", "LIMITATION");
                    liveMsg.accumulate("ACTION", "PLAY");
                    liveMsg.accumulate("VALUE", value);
                    String content = liveMsg.toString();
                    liveChannel.send(content);
                } catch (ClientProtocolException e) {
                } catch (JSONException e) {
                } catch (IOException e) {
                } catch (LiveException e) {
                } catch (IllegalStateException e) {
                }
            }
        }.start();
    }

    @Override
    public void stop() {
        // The channel exists only after the user id was received, so an earlier stop only releases
        // the waiting threads.
        stopped = true;
        synchronized (lock) {
            lock.notifyAll();
        }
        if (liveChannel != null) {
            liveChannel.close();
        }
    }

    /**
     * Returns true only for a fresh LIMITATION PLAY event that carries this user's id but none of
     * this manager's recent unique ids, which means another session of the user started playing. A
     * stale event, a different shape or a missing VALUE gives false.
     */
    protected boolean checkLimitation(final LiveEvent liveEvent) throws JSONException {
        // For example, an event sent at 100 and received at 115 differs by 15 and is dropped,
        // while 100 and 108 differ by 8 and the event is checked.
        final boolean isOldLiveEvent = Math.abs(liveEvent.getSendTime() - liveEvent.getReceiveTime()) > 10;
        if (isOldLiveEvent) {
            return false;
        }
        JSONObject livePolicy = new JSONObject(liveEvent.getMessage());
        boolean limitationLog = "LIMITATION".equals(livePolicy.optString("APP", ""));
        boolean playLog = "PLAY".equals(livePolicy.optString("ACTION", ""));
        if (limitationLog && playLog) {
            JSONObject value = livePolicy.optJSONObject("VALUE");
            if (value == null) {
                return false;
            }
            // Own echoes can only be told apart by unique id, because their USER_ID always equals
            // this user's id.
            boolean isMine = isUniqIdKnown(value.optLong("UNIQID", 0));
            long remoteUserId = Long.parseLong(value.optString("USER_ID", ""));
            if (!isMine && this.userId == remoteUserId) {
                return true;
            }
        }

        return false;

    }

    protected void notifyLimitationTriggered() {
        for (LimitationListener listener : listeners) {
            listener.onLimitationTriggered();
        }
    }

    /**
     * Raised both when the channel reports a lost connection and when the user id request fails.
     */
    protected void notifyLimitationLost() {
        for (LimitationListener listener : listeners) {
            listener.onLimitationLost();
        }
    }

    private boolean isUniqIdKnown(long id) {
        boolean isUniqMine = false;
        for (int i = 0; i < 5 && !isUniqMine; i++) {
            if (id == uniqIds[i]) {
                isUniqMine = true;
            }

        }
        return isUniqMine;
    }

    protected void connectChannel(final String oauthToken, final long userId) {
        // Both fields are assigned under the lock that waiters read userId under, so a woken
        // waiter finds the channel already created.
        synchronized (lock) {
            this.userId = userId;
            this.liveChannel = liveManagerFactory.createLiveManager(oauthToken, userId);
            lock.notifyAll();
        }
    }

    private final class LiveEventHandler implements LiveEventListener {

        @Override
        public void onLiveEvent(LiveEvent event) {
            try {
                // Returns at once, because start2 attaches this handler only after the id is set.
                // Malformed event JSON is ignored.
                waitForUserId();
                final boolean stop = DefaultLiveManager.this.checkLimitation(event);
                if (stop) {
                    notifyLimitationTriggered();
                }
            } catch (JSONException e) {
            }
        }

        @Override
        public void onConnectionLost() {
            notifyLimitationLost();
        }
    }

    /**
     * Handles the reply to the current-user request. Every failure reports limitation lost first
     * and then stops, which releases the threads waiting for the id.
     */
    private final class AuthListener implements RequestListener {

        @Override
        public void onComplete(final String response, final Object requestState) {
            try {
                JSONObject me;
                me = new JSONObject(response);
                // "id" must be a numeric string. Parse failures, like request errors, notify
                // listeners and stop.
                String userIdString = me.getString("id");
                connectChannel(DefaultLiveManager.this.deezerConnect.getAccessToken(),
                        Long.parseLong(userIdString));
            } catch (NumberFormatException e) {
                notifyLimitationLost();
                stop();
            } catch (JSONException e) {
                notifyLimitationLost();
                stop();
            }

        }

        @Override
        public void onIOException(final IOException exception, final Object requestState) {
            notifyLimitationLost();
            stop();
        }

        @Override
        public void onMalformedURLException(final MalformedURLException exception,
                final Object requestState) {
            notifyLimitationLost();
            stop();
        }

        @Override
        public void onDeezerError(final DeezerError exception, final Object requestState) {
            notifyLimitationLost();
            stop();
        }

        @Override
        public void onOAuthException(OAuthException exception, Object state) {
            notifyLimitationLost();
            stop();
        }
    }
}

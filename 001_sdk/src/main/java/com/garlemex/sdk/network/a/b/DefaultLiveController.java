/*
 * Runs a live session around the current user's id. The constructor sends an asynchronous
 * current-user request, and its result creates the WSLiveManager and wakes threads blocked in
 * waitForUserId on userLock. subscribe and play each start a thread that waits for that id.
 * subscribe then starts the manager with eventListener, and play queues a LIMITATION PLAY message
 * through it. Limitation events whose unique id is not among the last five generated here call
 * onLimitationReached on every listener. release marks the controller released, wakes waiters and
 * stops any manager.
 */
package com.garlemex.sdk.network.a.b;

import com.garlemex.sdk.model.User;
import com.garlemex.sdk.network.a.LiveController;
import com.garlemex.sdk.network.a.LiveEventListener;
import com.garlemex.sdk.network.a.LiveListener;
import com.garlemex.sdk.network.a.LiveMessages;
import com.garlemex.sdk.network.a.a.LimitationEvent;
import com.garlemex.sdk.network.a.a.LiveEvent;
import com.garlemex.sdk.network.a.a.LiveException;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.JsonRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DefaultLiveController implements LiveController {

    private WSLiveManager liveManager;
    private final DeezerConnect connect;

    private final List<LiveListener> listeners = new ArrayList<LiveListener>();

    /**
     * -1 means no user id yet, and waitForUserId keeps waiting while it holds this value.
     */
    private long userId = -1L;

    private boolean released;

    /**
     * The user request starts at once, and its result arrives through userListener.
     */
    public DefaultLiveController(DeezerConnect accessToken) {
        this.connect = accessToken;

        final DeezerRequest request = DeezerRequestFactory.requestCurrentUser();

        final AsyncDeezerTask task = new AsyncDeezerTask(connect, userListener);

        task.execute(request);
    }

    protected final void notifyLimitReached() {
        for (LiveListener listener : listeners) {
            listener.onLimitationReached();
        }
    }

    protected final void notifyError(LiveException e) {
        for (LiveListener listener : listeners) {
            listener.onError(e);
        }
    }

    @Override
    public final void addListener(LiveListener listener) {
        // Null listeners are dropped, so the notify loops never call through null. Duplicates are
        // kept and are notified once per entry.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public final void subscribe() {
        new Thread() {
            @Override
            public final void run() {
                // Returns either with userId and liveManager set together, or because release()
                // woke it.
                waitForUserId();

                // Short pause before subscribing.
                try { Thread.sleep(250); } catch (final InterruptedException e) { }

                // Checked after the wait because release() also wakes waiters, and in that case
                // liveManager may still be null.
                if (!released) {
                    liveManager.start(eventListener);
                }
            }
        }.start();
    }

    @Override
    public final void play(final long trackId) {
        new Thread() {
            @Override
            public final void run() {
                try {
                    waitForUserId();

                    // Recorded in recentIds so the server's echo of this same message is
                    // recognised and skipped in eventListener.onEvent.
                    final long uniqId = newUniqId();
                    final long usrId = DefaultLiveController.this.userId;

                    // create Parameters section
                    JSONObject parameters = new JSONObject();
                    parameters.accumulate("USER_ID", usrId);
                    // Sent as a string, and parseEvent later reads it with getLong, which org.json
                    // also accepts from numeric strings.
                    parameters.accumulate("UNIQID", String.valueOf(uniqId));
                    parameters.accumulate("SNG_ID", trackId);

                    // Generic Parameters section
                    JSONObject genericParam = new JSONObject();
                    genericParam.accumulate("APP", "LIMITATION");
                    genericParam.accumulate("ACTION", "PLAY");
                    genericParam.accumulate("VALUE", parameters);

                    // For user 42 this yields
                    // ["send","42_42_STREAM",{"APP":"LIMITATION","ACTION":"PLAY","VALUE":{...}}].
                    // If the wait ended through release() with no manager, send throws into the
                    // catch and nothing is sent.
                    JSONArray msg = new JSONArray();
                    msg.put("send");
                    msg.put(LiveMessages.streamTopic(usrId));
                    msg.put(genericParam);

                    final String content = msg.toString();

                    liveManager.send(content);
                } catch (Exception e) {
                    // Failures are ignored.
                }
            }
        }.start();
    }

    @Override
    public final void release() {
        // Set before notifyAll so that woken waiters see the flag and leave their loop.
        this.released = true;
        // Releases the threads waiting for a user id that will not come.
        synchronized (userLock) {
            userLock.notifyAll();
        }

        // Null when the user request failed or has not returned yet.
        if (liveManager != null) {
            this.liveManager.stop();
        }
    }

    // -- DEEZER USERID -----------------------------------------------------------------------

    private final Object userLock = new Object();

    private final JsonRequestListener userListener = new JsonRequestListener() {

        @Override
        public final void onResult(Object result, Object requestId) {
            // Any other result changes nothing, so waiters stay blocked until release().
            if (result instanceof User) {
                final User user = (User) result;
                // Both are set under the lock that waiters read userId under.
                synchronized (userLock) {
                    // userId and liveManager are set together before notifyAll, so a woken waiter
                    // never sees the id without the manager.
                    userId = user.getId();
                    liveManager = new WSLiveManager(connect.getAccessToken(), userId);
                    userLock.notifyAll();
                }
            }
        }

        @Override
        public final void onUnparsedResult(String requestResponse, Object requestId) {
            // Report the failure and stop.
            notifyError(new LiveException());
            // Without this, threads in waitForUserId would wait forever because userId stays -1.
            release();
        }

        @Override
        public final void onException(Exception exception, Object requestId) {
            // Report the failure and stop.
            notifyError(new LiveException());
            release();
        }
    };

    private final LiveEventListener eventListener = new LiveEventListener() {

        @Override
        public final void onError(final LiveException exception) {
            // stop() disconnects the socket, so a lost connection after release() is the normal
            // result of releasing.
            if ((exception.getType() == LiveException.ErrorType.CONNECTION_LOST)
                    && released) {
                // Do not report the error since it is expected.
            }
            else {
                notifyError(exception);
            }
        }

        @Override
        public final void onEvent(final LiveEvent event) {
            if (event instanceof LimitationEvent) {
                // An id still in recentIds is the echo of a play sent here. For example, if play
                // stored 1000, an event with UNIQID 1000 is skipped, while one with 2000 calls
                // onLimitationReached.
                if (isNewId(((LimitationEvent) event).getUniqId())) {
                    notifyLimitReached();
                }
            }
        }
    };

    private void waitForUserId() {
        synchronized (userLock) {
            // The loop re-checks after spurious wakeups and interrupts, and it exits only when the
            // id is set or release() has run.
            while (userId == -1L && !released) {
                try {
                    userLock.wait();
                } catch (final InterruptedException e) {
                    // Thread interruption.
                }
            }
        }
    }

    // -- UNIQID command management --------------------------------------------------------

    private static final long[] recentIds = new long[5];

    /**
     * The next slot of recentIds to overwrite. Like that array it is static, so all controllers
     * share it, and it is guarded by recentLock.
     */
    private static int curPos;

    private static final Object recentLock = new Object();

    /**
     * Create new id from current timestamp
     *
     * @return long timeStamp.
     */
    private static long newUniqId() {
        // The buffer is a ring of five. After the fifth id, curPos goes from 4 to 5 and then wraps
        // to 0, so the oldest id is overwritten. Two calls in the same millisecond give equal ids.
        synchronized (recentLock) {
            recentIds[curPos] = System.currentTimeMillis();
            final long id = recentIds[curPos];
            curPos++;
            curPos %= 5;
            return id;
        }
    }

    private static boolean isNewId(long id) {
        synchronized (recentLock) {
            for(long l : recentIds) {
                if (l == id) {
                    return false;
                }
            }
            return true;
        }
    }
}

/*
 * Worker thread that posts queued live messages to the send URL one at a time. send appends to
 * messageQueue and wakes run. run waits for work, turns each message into a form body through the
 * builder, and posts it with the shared HttpClient. stopSending sets the stop flag, aborts any
 * post in flight and shuts down the client's connection manager, then empties the queue and wakes
 * run so it exits. start must be called for run to begin.
 */
package com.garlemex.sdk.live.impl;

import com.garlemex.sdk.live.impl.channel.LiveChannelBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;

public final class LiveSenderThread extends Thread implements LiveSender {

    /**
     * Non-null only while a post is being prepared or executed, so stopSending can abort it from
     * another thread.
     */
    private volatile HttpUriRequest currentRequest;
    /**
     * Live Services URL to notify to it opened Streaming.
     */
    private String sendUrl = null;
    /**
     * HTTPClient to use to send a Post.
     */
    private HttpClient httpClient = null;
    /**
     * LiveChannelBuilder used to send requests (by service).
     */
    private LiveChannelBuilder liveChannelBuilder = null;
    private long userId;
    /**
     * Volatile so that send, the run loop and the check before execute all see a stop without
     * holding the queue lock.
     */
    private volatile boolean stopRequested = false;
    /**
     * Its monitor guards the queue and also carries the wait and notify between send and run.
     */
    private Queue<String> messageQueue = new LinkedList<String>();

    /**
     * Used to send messages to the Live service.
     *
     * @param httpClient the HTTPClient used.
     * @param liveChannelBuilder the Builder for the LiveChannel query.
     * @param urlLiveSend the url used to send queries.
     */
    public LiveSenderThread(final HttpClient httpClient, final LiveChannelBuilder liveChannelBuilder,
            final String urlLiveSend, long userId, int instanceId) {
        // The thread is named LSR: followed by the instance id, for example LSR:3.
        super(new StringBuilder("LSR:").append(instanceId)
                .toString());
        if (httpClient == null) {
            throw new IllegalArgumentException(
                    "LiveManager doesn't support null httpClient.");
        }
        if (liveChannelBuilder == null) {
            throw new IllegalArgumentException(
                    "LiveManager doesn't support null liveChannelBuilder.");
        }
        if (urlLiveSend == null) {
            throw new IllegalArgumentException(
                    "LiveManager doesn't support null urlLiveSend.");
        }
        this.sendUrl = urlLiveSend;
        this.httpClient = httpClient;
        this.liveChannelBuilder = liveChannelBuilder;
        this.userId = userId;
    }

    @Override
    public void stopSending() {
        stopRequested = true;
        // Aborted before the queue lock is taken, since run() holds it during the post.
        HttpUriRequest request = currentRequest;
        if (request != null) {
            request.abort();
            httpClient.getConnectionManager()
                    .shutdown();
        }
        synchronized (messageQueue) {
            messageQueue.clear();
        }
        synchronized (messageQueue) {
            messageQueue.notifyAll();
        }
    }

    @Override
    public void send(final String query) {
        // Messages are dropped after a stop. run holds the queue lock for a whole post, so callers
        // block here until that post ends.
        if (stopRequested) {
            return;
        }
        synchronized (messageQueue) {
            messageQueue.add(query);
            messageQueue.notifyAll();
        }
    }

    @Override
    public void run() {
        while (!stopRequested) {
            // Each failure caught below drops the current message, and the loop goes on.
            try {
                synchronized (messageQueue) {
                    // The condition is rechecked after every wakeup, so spurious wakeups and
                    // swallowed interrupts cannot leave it with an empty queue.
                    while (messageQueue.isEmpty() && !stopRequested) {
                        try {
                            messageQueue.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                    // continue ends the outer loop, because its condition reads stopRequested
                    // again.
                    if (stopRequested) {
                        continue;
                    }
                    String query = messageQueue.poll();
                    // The message has already been polled, so it is lost if building the body
                    // throws.
                    String content = liveChannelBuilder.buildSendContent(query, this.userId);
                    HttpResponse response = null;
                    try {
                        final HttpPost post = new HttpPost(this.sendUrl);
                        post.setHeader("Content-Type",
                                "application/x-www-form-urlencoded; charset=UTF8");
                        post.setEntity(new StringEntity(content, "UTF-8"));
                        /*
                         * To accept gzip as content encoding.
                         */
                        post.addHeader("Accept-Encoding", "gzip");
                        BasicHttpParams httpParameters = new BasicHttpParams();
                        // Set the timeout in milliseconds until a connection is established.
                        int timeoutConnection = 50000;
                        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                        // Set the default socket timeout (SO_TIMEOUT)
                        // in milliseconds which is the timeout for waiting for data.
                        int timeoutSocket = 50000;
                        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                        post.setParams(httpParameters);
                        // stopSending sets the flag before it reads currentRequest, and this line
                        // sets currentRequest before the flag is checked. So either stopSending
                        // sees this post and aborts it, or the check sees the flag and skips
                        // execute.
                        currentRequest = post;
                        if (!stopRequested) {
                            response = this.httpClient.execute(post);
                        }
                    } finally {
                        // Consuming the entity frees the connection for the next post.
                        if (response != null && response.getEntity() != null) {
                            response.getEntity().consumeContent();
                        }
                        currentRequest = null;
                    }
                }
            } catch (UnsupportedEncodingException e) {
            } catch (ClientProtocolException e) {
            } catch (SocketTimeoutException e) {
            } catch (IOException e) {
            } catch (IllegalStateException e) {
            } catch (JSONException e) {
            }
        }
    }
}

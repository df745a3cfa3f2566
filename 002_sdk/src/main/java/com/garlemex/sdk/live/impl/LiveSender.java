package com.garlemex.sdk.live.impl;

/**
 * Background sender of live messages. It is started once and stopped once.
 */
public interface LiveSender {

    /**
     * Method called when one must stop this thread.
     */
    public void stopSending();

    /**
     * Send a message.
     *
     * @param query message to be sent.
     */
    public void send(final String query);

    /**
     * Method called when one must start this thread.
     */
    void start();
}

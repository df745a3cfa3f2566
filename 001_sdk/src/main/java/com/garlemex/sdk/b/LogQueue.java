package com.garlemex.sdk.b;

/**
 * Queue of {@link LogRecord} to post to the Deezer metrics system.
 *
 */
public interface LogQueue {

    /**
     * Start the LogQueue daemon to send log entries to the Deezer metrics
     * system.
     */
    void start();

    /**
     * Add a record to the record queue to be sent to the Deezer metrics system
     * by the LogQueue daemon.
     *
     * @param logRecord
     *            the new record to be sent
     */
    void add(LogRecord logRecord);

    /**
     * Clear the log record queue and stops the LogQueue daemon thread.
     */
    void clearAndStop();
}

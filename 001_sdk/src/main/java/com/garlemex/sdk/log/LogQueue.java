package com.garlemex.sdk.log;

/**
 * Storage of {@link LogRecord log records}.
 * <p>
 * Log records can be added cyclically and transmitted when hardware resources allow it. Usage of
 * the queue shall follow this sequence: {@link #start()} -> {@link #add(LogRecord)} ->
 * {@link #shutdown()}
 * <p>
 * A new queue can be created once the {@link #shutdown()} method has been called.
 */
public interface LogQueue {

  /**
   * Definitively start the queue.
   */
  void start();

  /**
   * Add a log record to the queue.
   * 
   * @param record The record to add.
   */
  void add(LogRecord record);

  /**
   * Stop and clear the queue.
   */
  void shutdown();
}

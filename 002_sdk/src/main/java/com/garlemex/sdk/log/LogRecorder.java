package com.garlemex.sdk.log;

/**
 * Collects LogRecords. Callers start it, add records, then flush.
 */
public interface LogRecorder {

    public void start();

    /**
     * @param newLog the record to add
     */
    public abstract void add(LogRecord newLog);

    public abstract void flush();


}

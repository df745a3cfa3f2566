package com.garlemex.sdk.b;

import android.os.Bundle;

import com.garlemex.sdk.network.connect.IDeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeoutException;

/**
 * Implementation of the {@link LogQueue} that sends records to the Deezer
 * metrics system on background using a daemon thread.
 *
 */
public final class LogSender extends Thread implements LogQueue {

     private final Queue<LogRecord> queue = new LinkedList<LogRecord>();
     private final IDeezerConnect connect;
     private boolean stopped;
     private int retryCount;
     private final Object retryLock = new Object();

     /**
      * Create a new LogSender
      *
      * @param connect
      *            the IDeezerConnect instance
      */
     public LogSender(final IDeezerConnect connect) {
         super();
         this.connect = connect;
     }

     /**
      * Add a record to the record queue to be sent to the Deezer metrics system
      * by the LogSender daemon.
      *
      * @param record
      *            the new record to be sent
      */
     @Override
     public void add(final LogRecord record) {
         synchronized (queue) {
             queue.add(record);
             queue.notifyAll();
         }
     }

     @Override
     public void clearAndStop() {
         synchronized (queue) {
             queue.clear();
         }
         stopped = true;
         synchronized (queue) {
             queue.notifyAll();
         }
         synchronized (retryLock) {
             retryLock.notifyAll();
         }
     }

     @Override
     public void run() {
         while (!stopped) {
             LogRecord record;
             while ((record = nextRecord()) != null) {
                 retryCount = 0;
                 String result = null;
                 while (!stopped && result == null && retryCount < 3) {
                     result = send(record);
                 }
                 synchronized (queue) {
                     queue.poll();
                 }

                 if (!stopped && retryCount >= 3) {
                     backOff(record, new TimeoutException());
                 }
             }
         }
     }

     /**
      * Retrieve the next record to be send to the Deezer metrics system or null
      * if the LogSender daemon has to stop.
      *
      * @return the next record about to be send to the Deezer metrics system or
      *         null if the LogSender daemon has to stop.
      */
     private LogRecord nextRecord() {
         LogRecord record = null;
         synchronized (queue) {
             while (queue.isEmpty() && !stopped) {
                 try {
                     queue.wait();
                 } catch (final InterruptedException e) {
                     // ignore
                 }
             }
             if (!stopped) {
                 record = queue.peek();
             }
         }
         return record;
     }

     /**
      * Sends a record to the Deezer metrics system.
      *
      * @param record
      *            the record to send
      *
      * @return the result of the sending or null in case of an error.
      */
     private String send(final LogRecord record) {
         final Bundle params = new Bundle();
         params.putString("track", encodeTrack(record));
         params.putString("app_id", connect.getAppId());
         final DeezerRequest request = new DeezerRequest("log/listen", params);
         try {
             return connect.requestSync(request);
         } catch (IOException | DeezerError e) {
             backOff(record, e);
             return null;
         }
     }

     /**
      * Waits 2s if the previous record sending failed or 20s if {@code e} is
      * a {@link TimeoutException}.
      *
      * @param record
      *            the record previously sent
      * @param e
      *            a TimeoutException if the number of retry is equals or
      *            superior to 3 with a failure at each time
      */
     private void backOff(final LogRecord record, final Exception e) {
         final long backOffTime;
         if (!(e instanceof TimeoutException)) {
             retryCount++;
             backOffTime = 2000;
         } else {
             backOffTime = 20000;
         }
         synchronized (retryLock) {
             try {
                 retryLock.wait(backOffTime);
             } catch (final InterruptedException e1) {
                 // NO OP.
             }
         }
     }


     /**
      * Encode the song ID, the mode and the preview mode of the provided record
      * using the access token or the radio token of the IDeezerConnector instance
      * given at the creation of the LogSender; the encoded data is empty if both
      * are null.
      *
      * @param record
      *            the record to be encoded
      *
      * @return an encoded string
      */
     private String encodeTrack(final LogRecord record) {
         final String plain = record.getSongId() + "|" + record.getMode().getValue() +
                 "|" + (record.isPreview() ? 1 : 0);
         String key = connect.getAccessToken();
         if (key == null) {
             key = connect.getRadioToken();
         }

         final int size = key == null ? 0 : Math.min(key.length(), plain.length());
         final byte[] data = new byte[size];
         for (int i = 0; i < size; i++) {
             data[i] = (byte) (key.charAt(i) ^ plain.charAt(i));
         }
         return com.garlemex.sdk.network.utils.NetworkUtils.toHex(data);
     }

}

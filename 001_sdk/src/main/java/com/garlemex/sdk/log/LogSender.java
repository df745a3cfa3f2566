package com.garlemex.sdk.log;

import android.os.Bundle;

import com.garlemex.sdk.network.connect.IDeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.utils.NetworkUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Implementation of the {@link LogQueue} interface which consists in a background thread polling an
 * internal record queue, along with thread synchronization methods.
 */
public final class LogSender extends Thread implements LogQueue {
  /**
   * Every access to the queue and every wait and notify synchronizes on this same object.
   */
  private final Queue<LogRecord> queue;
  private boolean stopped;

  private IDeezerConnect connect;

  private int retryCount;

  /**
   * Constructor.
   * 
   * @param connect An {@link IDeezerConnect} implementation that will be used for requests.
   */
  public LogSender(IDeezerConnect connect) {
    super();
    queue = new LinkedList<LogRecord>();
    this.connect = connect;
  }

  @Override
  public final void add(LogRecord record) {
    synchronized (queue) {
      queue.add(record);

      // notify thread
      queue.notifyAll();
    }
  }

  @Override
  public final void shutdown() {
    // clear queue
    synchronized (queue) {
      queue.clear();
    }
    // Set after clearing; the notifyAll below wakes a run loop blocked in wait() so it sees the
    // flag and returns.
    stopped = true;

    // notify thread
    synchronized (queue) {
      queue.notifyAll();
    }
  }

  @Override
  public final void run() {
    LogRecord record;
    boolean errorOccured;
    while (!stopped) {
      // wait for a log to send
      synchronized (queue) {
        // A loop rather than an if, because wait() can return after an interrupt or spuriously
        // while the queue is still empty.
        while (queue.isEmpty() && !stopped) {
          try {
            queue.wait();
            // log requests queue is being stopped = thread is to be
            // stopped, return instead of blocking on empty queue
            if (stopped) {
              return;
            }
          } catch (InterruptedException e) {
            // ignore that
          }
        }

        // dont remove the record here, just get it to send it to the
        // server
        record = queue.peek();
      }

      // if queue has been emptied, cancel the sending
      if (stopped) {
        return;
      }
      // send request for the log record
      // retry 3 times, if error occur for each record
      retryCount = 0;
      do {
        // Each failed attempt already slept 2 s inside sendRecord, so three failures take at least
        // 6 s before the 20 s pause below.
        errorOccured = sendRecord(record) == null;
      } while (errorOccured && retryCount < 3);

      // we managed to send that record or got a dataflow error
      // so remove it from the stack
      synchronized (queue) {
        queue.poll();
      }

      // we got a dataflow error, wait 20 sec before trying to resend the
      // logs
      if (retryCount >= 3) {
        try {
          sleep(20000);
        } catch (InterruptedException e) {
          // do nothing
        }
      }
    }
  }

  /**
   * Send a request for a {@link LogRecord} to the API.
   * 
   * @param record The record to send.
   * @return The request result, or <code>null</code> if the request failed.
   */
  private String sendRecord(LogRecord record) {

    // construct standard deezer request
    Bundle args = new Bundle();

    args.putString("track", buildTrack(record));
    args.putString("app_id", connect.getAppId());

    DeezerRequest request = new DeezerRequest("log/listen", args);

    // execute the request
    String result = null;
    try {
      result = connect.requestSync(request);
    } catch (IOException | DeezerError e) {
      // Only a caught exception counts towards the retry limit checked in run().
      retryCount++;

      // sleep 2 sec if there is an error to avoid heavy
      // flooding
      try {
        sleep(2000);
      } catch (InterruptedException e1) {
        // do nothing
      }
    }
    return result;
  }

  /**
   * Builds the encoded track parameter sent for a {@link LogRecord log record}.
   * 
   * @param record The record to build the track for.
   * @return The encoded track parameter.
   */
  private String buildTrack(LogRecord record) {
    // The access token is preferred; the radio token is used only when no access token is set.
    String access = connect.getAccessToken();
    if (access == null) {
      access = connect.getRadioToken();
    }

    // hash: songid | listening mode | preview
    StringBuilder builder = new StringBuilder();
    builder.append(record.getSongId()).append('|').append(record.getMode().getValue()).append('|')
        .append(record.isPreview() ? 1 : 0);
    String hash = builder.toString();
    // The XOR covers only the shorter string, so anything past that length is dropped; songId 123,
    // a mode value of 1 and no preview give "123|1|0", so 7 bytes from a 40-char token. Without
    // either token the encoded track is empty.
    int len = access == null ? 0 : Math.min(access.length(), hash.length());

    // xor encode
    byte[] hashXor = new byte[len];
    for (int i = 0; i < len; i++) {
      // Each XORed char is cut to its low 8 bits by the byte cast.
      hashXor[i] = (byte) (access.charAt(i) ^ hash.charAt(i));
    }

    // encode the xored bytes
    return NetworkUtils.toHex(hashXor);
  }

}

package com.garlemex.sdk.log;

import com.garlemex.sdk.player.impl.StreamDecoder;

/**
 * POJO containing the fields required for logging.
 * <p>
 * The following fields need to be set before the POJO can be transmitted: {@link LogRecord#songId
 * songId}, {@link LogRecord#listeningTime listeningTime}.
 */
public final class LogRecord {
  /**
   * Song ID and mode are fixed at construction; only the listening time changes afterwards.
   */
  private final long songId;
  private final StreamDecoder.StreamMode mode;
  private boolean preview;
  /**
   * Starts at 0 and only grows through addListeningTime.
   */
  private long listeningTime;

  /**
   * Constructor.
   * 
   * @param songId The song ID.
   * @param mode The playback mode.
   * @param isPreview Whether the record is for a preview.
   */
  public LogRecord(long songId, StreamDecoder.StreamMode mode, boolean isPreview) {
    this.songId = songId;
    this.mode = mode;
    preview = isPreview;
  }

  /**
   * @return the song ID
   */
  public final long getSongId() {
    return songId;
  }

  /**
   * @return the playback mode
   */
  public final StreamDecoder.StreamMode getMode() {
    return mode;
  }

  /**
   * @return the preview flag
   */
  public final boolean isPreview() {
    return preview;
  }

  /**
   * @return the listening time
   */
  public final long getListeningTime() {
    return listeningTime;
  }

  /**
   * Add an amount of time to the listening counter.
   * 
   * @param timeMs The amount of milliseconds to add.
   */
  public final void addListeningTime(long timeMs) {
    // Zero and negative amounts are ignored, so the counter never decreases; adding 1500 then -200
    // leaves 1500.
    if (timeMs > 0) {
      listeningTime += timeMs;
    }
  }

  @Override
  public final String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append("LogRecord [songId=");
    builder.append(songId);
    builder.append(", listeningTime=");
    builder.append(listeningTime);
    builder.append(", mode=");
    builder.append(mode);
    builder.append(", preview=");
    builder.append(preview);
    builder.append("]");
    return builder.toString();
  }

}

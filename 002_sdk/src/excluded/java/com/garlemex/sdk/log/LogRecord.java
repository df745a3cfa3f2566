/*
 * Mutable record of one song's playback for logging. The song id, stream mode and preview flag are
 * fixed at construction. Listening time starts at zero and only grows through addListeningTime.
 * toString renders every field.
 */
package com.garlemex.sdk.log;

import com.garlemex.sdk.player.impl.StreamSource;

public final class LogRecord {

    private long songId;
    private long listeningTime;
    private StreamSource.StreamMode mode;
    private boolean preview = false;

    public LogRecord(long songId, StreamSource.StreamMode mode, boolean preview) {
        listeningTime = 0;
        this.songId = songId;
        this.mode = mode;
        this.preview = preview;
    }

    public long getSongId() {
        return songId;
    }

    public StreamSource.StreamMode getMode() {
        return mode;
    }

    public boolean isPreview() {
        return preview;
    }

    public long getListeningTime() {
        return listeningTime;
    }

    public void addListeningTime(long time) {
        // Zero and negative amounts are ignored, so adding 300 and then -50 leaves 300.
        if (time > 0) {
            listeningTime += time;
        }
    }

    @Override
    public String toString() {
        return "LogRecord [songId=" + songId + ", listeningTime="
                + listeningTime + ", mode=" + mode + ", preview=" + preview
                + "]";
    }

}

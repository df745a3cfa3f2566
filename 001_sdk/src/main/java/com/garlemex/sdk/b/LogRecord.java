package com.garlemex.sdk.b;

import com.garlemex.sdk.player.impl.StreamTokenDecoder;

/**
 * Represent a record to send to the Deezer metrics system.
 *
 */
public final class LogRecord {

	private final long songId;
	private long listeningTime;
	private final StreamTokenDecoder.StreamMode mode;
	private final boolean preview;

	public LogRecord(final long songId, final StreamTokenDecoder.StreamMode mode, final boolean preview) {
		super();
		this.songId = songId;
		this.mode = mode;
		this.preview = preview;
	}

	/**
	 * @return the songId
	 */
	public long getSongId() {
		return songId;
	}

	/**
	 * @return the mode
	 */
	public StreamTokenDecoder.StreamMode getMode() {
		return mode;
	}

	/**
	 * @return the preview
	 */
	public boolean isPreview() {
		return preview;
	}

	/**
	 * @return the listeningTime
	 */
	public long getListeningTime() {
		return listeningTime;
	}

	/**
	 * @param listeningTime
	 *            the listeningTime to add
	 */
	public void addListeningTime(long listeningTime) {
		if (listeningTime > 0) {
			this.listeningTime += listeningTime;
		}
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("LogRecord [songId=");
		b.append(songId);
		b.append(", listeningTime=");
		b.append(listeningTime);
		b.append(", mode=");
		b.append(mode);
		b.append(", preview=");
		b.append(preview);
		b.append("]");
		return b.toString();
	}


}

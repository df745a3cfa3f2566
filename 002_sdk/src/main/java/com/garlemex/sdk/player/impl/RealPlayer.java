package com.garlemex.sdk.player.impl;

/**
 * Defines methods to implement for the RealPlayer, the real player than is used by the DeezerPlayer
 * via the PlayerHandler class.
 * 
 */
public interface RealPlayer
{

	//////////////////////// METHODS ////////////////////////

	/**
	 * Inits the player with the given tracklist that points to the local buffers to play.
	 * 
	 * @param trackIndex Index in the tracklist of the track to play
	 */
	public void init (long trackIndex);

	/**
	 * Set the total length of the streamed track.
	 * 
	 * @param trackLength
	 */
	public void setTrackLength (long trackLength);

	/**
	 * Starts playing.
	 */
	public void play ();

	/**
	 * Seeks to the given position in the media.
	 * 
	 * @param msec Targeted position, in milliseconds
	 * @throws IndexOutOfBoundsException when msec is before 0 or bigger than the track duration
	 */
	public void seek (long msec) throws IndexOutOfBoundsException;

	/**
	 * Pauses.
	 */
	public void pause ();

	/**
	 * Stops. After stopping, the player must not be used anymore.
	 */
	public void stop ();

	/**
	 * Gets the elapsed time in the track, in milliseconds.
	 * 
	 * @return the position in the current track, in milliseconds
	 */
	public long getPosition ();

	/**
	 * Gets the duration of the track being played, in milliseconds.
	 * 
	 * @return the current song duration, in milliseconds
	 */
	public long getTrackDuration ();

	/**
	 * Sets the listener that listens to the real player events.
	 * 
	 * @param listener The listener
	 */
	public void setRealPlayerListener (PlayerListener listener);

	/**
	 * Sets the interval between two progress notifications.
	 * 
	 * @param ms The interval, in milliseconds
	 */
	public void setPlayerProgressInterval (long ms);

	/** Get player ID to be able to switch from old to new player */
	public int getId ();

	/** Release playback resources and reset the player */
	public void release ();

}

package com.garlemex.sdk.player.impl;

/**
 * Interface for a player to play song from a song id.
 *
 */
public interface Player {

    /**
     * Sets the file path used by the player.
     *
     * @param filePath the file path
     */
    void setFilePath(String filePath);

    /**
     * Returns the unique player id.
     *
     * @return the player id
     */
    int getUniquePlayerId();

    /**
     * Calls the player to do its configuration to play a song.
     *
     * @param songId the current song id
     */
    void init(long songId);

    /**
     * Sets the track's length
     *
     * @param duration the track length
     */
    void setTrackLength(long duration);

    /**
     * Play the song.
     */
    void play();

    /**
     * Seek into a specific position.
     *
     * @param timePosition the timeposition to seek to
     * @throws IndexOutOfBoundsException an argument is out of bounds
     */
    void seek(long timePosition) throws IndexOutOfBoundsException;

    /**
     * Pauses the song.
     */
    void pause();

    /**
     * Stop the song.
     */
    void stop();

    /**
     * Get the current position of the song
     *
     * @return current position in milliseconds
     */
    long getPosition();

    /**
     * Get the duration of the song
     *
     * @return duration position in milliseconds
     */
    long getTrackDuration();

    /**
     * Attach (or remove) a listener to the player.
     *
     * @param listener the new listener
     */
    void setNativePlayerListener(PlayerListener listener);

    /**
     * Set the time interval at which onPositionChanged will be called.
     * Default is 1000ms
     *
     * @param interval the interval in milliseconds
     */
    void setPlayerProgressInterval(long interval);
    
    /**
     * The current id of the player
     *
     * @return the current id
     */
    int getId();

    /**
     * Release player
     */
    void release();

    /**
     * Set the left and right side volume control
     * @return true to indicate that volume control was successful,
     *   false to indicate otherwise.
     */
    boolean setStereoVolume(float left, float right);

    /**
     * Get the current audioSessionId
     * @return audioSessionId or 0 if audioSessionId is not available.
     */
    int getAudioSessionId();
}

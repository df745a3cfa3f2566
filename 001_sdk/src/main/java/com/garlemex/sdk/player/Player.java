package com.garlemex.sdk.player;

import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;

/**
 * A Player is used to play the music from a {@link Track}.
 */
public interface Player {

    /**
     * Returns the current state of the Player
     * @return {@link PlayerState}
     */
    PlayerState getPlayerState();

    /**
     * Sets the OnPlayerProgressListener interval,
     *
     * @param intervalInMillis - interval between two progress events
     */
    void setPlayerProgressInterval(long intervalInMillis);

    /**
     * Allows you to add a {@link OnPlayerProgressListener} listener
     *
     * @param currentTimeListener - progress listener to be added
     */
    void addOnPlayerProgressListener(OnPlayerProgressListener currentTimeListener);

    /**
     * Allows you to remove a {@link OnPlayerProgressListener}
     *
     * @param currentTimeListener - listener to remove
     */
    void removeOnPlayerProgressListener(OnPlayerProgressListener currentTimeListener);

    /**
     * Allows you to add a {@link OnPlayerStateChangeListener}
     *
     * @param playerStateListener - player Listener to add
     */
    void addOnPlayerStateChangeListener(OnPlayerStateChangeListener playerStateListener);

    /**
     * Allows you to remove a {@link OnPlayerStateChangeListener}
     *
     * @param playerStateListener - player Listener to remove
     */
    void removeOnPlayerStateChangeListener(OnPlayerStateChangeListener playerStateListener);

    /**
     * Allows you to add a {@link OnPlayerErrorListener}
     *
     * @param playerErrorListener - player Listener to add
     */
    void addOnPlayerErrorListener(OnPlayerErrorListener playerErrorListener);

    /**
     * Allows you to remove a {@link OnPlayerErrorListener}
     *
     * @param playerErrorListener - player Listener to remove
     */
    void removeOnPlayerErrorListener(OnPlayerErrorListener playerErrorListener);

    /**
     * Allows you to add a {@link OnBufferProgressListener}
     *
     * @param bufferProgressListener - player Listener to add
     */
    void addOnBufferProgressListener(OnBufferProgressListener bufferProgressListener);

    /**
     * Allows you to remove a {@link OnBufferProgressListener}
     *
     * @param bufferProgressListener - player Listener to remove
     */
    void removeOnBufferProgressListener(OnBufferProgressListener bufferProgressListener);

    /**
     * Allows you to add a {@link OnBufferStateChangeListener}
     *
     * @param bufferStateChangeListener - player Listener to add
     */
    void addOnBufferStateChangeListener(
            OnBufferStateChangeListener bufferStateChangeListener);

    /**
     * Allows you to remove a {@link OnBufferStateChangeListener}
     *
     * @param bufferStateChangeListener - player Listener to remove
     */
    void removeOnBufferStateChangeListener(
            OnBufferStateChangeListener bufferStateChangeListener);

    /**
     * Allows you to add a {@link OnBufferErrorListener}
     *
     * @param bufferErrorListener - player Listener to add
     */
    void addOnBufferErrorListener(OnBufferErrorListener bufferErrorListener);

    /**
     * Allows you to remove a {@link OnBufferErrorListener}
     *
     * @param bufferErrorListener - player Listener to remove
     */
    void removeOnBufferErrorListener(OnBufferErrorListener bufferErrorListener);

    /**
     * Initializes the player.
     *
     *
     * @param appId - Deezer application identifier
     * @param origin - String used for tracking
     */
    void init(long appId, String origin);

    /**
     * Returns the audio duration of the {@link Track} currently loaded in the Player<br/>
     * <p>
     * Careful: when playing a radio you cannot rely on this value as it could be different from
     * one track to an other.
     * </p>
     *
     * @return - duration in milliseconds of the Track
     */
    long getTrackDuration();

    /**
     * Returns the current player position<br/>
     * <em>(The player should be playing)</em>
     *
     * @return - the current position in milliseconds
     */
    long getPosition();

    /**
     * Plays the loaded Track
     */
    void play();

    /**
     * Pauses the current Track
     */
    void pause();

    /**
     * Stops the current Track
     * <p>
     * Careful: Do not use like {@link MediaPlayer#stop()}, your Track might not be playable anymore.
     * <br/>
     * If you load another Track just before the previous {@link #stop()} the request might not finish.
     * (See {@link RadioPlayer} skipToNextTrack or skipToPreviousTrack and {@link PlaylistPlayer} skipToNextTrack or skipToPreviousTrack)
     * </p>
     */
    void stop();

    /**
     * Skips to position in the current Track
     * <p>
     * Careful: this is only available on {@link TrackPlayer}
     * </p>
     *
     * @param milliseconds - Position to seek to, in milliseconds
     * @throws UnsupportedOperationException when not calling seek from {@link TrackPlayer}
     */
    void seek(long milliseconds);

    /**
     * Returns true if the player supports seeking.
     * <p>
     * Careful: this is only allowed for {@link TrackPlayer}
     * </p>
     */
    boolean isAllowedToSeek();

    /**
     * Releases the player and frees any associated resources.
     * <p>
     * Warning: Any Player methods called after {@link #release()} will throw an {@link IllegalStateException}
     * </p>
     */
    void release();

    /**
     * Set the left and right volume for this player, between 0.0 and 1.0
     *
     * @param leftVolume  the left volume to apply to this player
     * @param rightVolume the right volume to apply to this player
     *
     * @return {@code true} if the video engine supports changing the stereo volume for this player,
     * {@code false} otherwise
     */
    boolean setStereoVolume(float leftVolume, float rightVolume);

    /**
     * Returns the audio session id of the player.
     *
     * @return the audio session id of the player
     *
     * @throws {@link IllegalStateException} when the player is not in a {@link PlayerState} that allows the
     * operation
     */
    int getAudioSessionId();

}

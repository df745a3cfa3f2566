package com.garlemex.sdk.player;

import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;

/**
 * This command-driven interface is implemented by both {@link TrackPlayer} and {@link RadioPlayer}.
 * A Player is used to play the music from a {@link Track}.
 */
public interface PlayerWrapper {

    /**
     * Completion policy consulted by TrackPlayer when a track finishes playing. TrackPlayer treats
     * ONE and ALL identically, because it only ever holds a single track. RadioPlayer ignores any
     * value set and always reports NONE.
     */
    public enum RepeatMode {
        /**
         * No repeat: when the track completes, TrackPlayer notifies listeners that playback has
         * completed and loads nothing else.
         */
        NONE,
        /**
         * Replay the current track on completion. TrackPlayer then refetches the same track id and
         * skips the playback-completed notification.
         */
        ONE,
        /**
         * TrackPlayer handles this exactly like ONE, because a single-track player has no other
         * track to wrap around to.
         */
        ALL;
    }

    /**
     * Returns the current state of the Player
     *
     * @return {@link PlayerState}
     */
    PlayerState getPlayerState();

    /**
     * Sets the OnPlayerProgressListener interval,
     *
     * @param intervalInMillis - interval between two progress events
     */
    public void setPlayerProgressInterval(long intervalInMillis);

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
     * Returns the audio duration of the {@link Track} currently loaded in the Player<br/>
     * <p>
     * Careful: when playing a radio you cannot rely on this value as it could be different from one track to an other.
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
     * You must reload a Track before using the player again
     * <p>
     * Careful: Do not use like {@link MediaPlayer#stop()}, your Track might not be playable anymore.<br/>
     * If you load another Track just before the previous {@link #stop()} the request might not finish.<br/>
     * (See {@link RadioPlayer} skipToNextTrack or skipToPreviousTrack and {@link PlaylistPlayer} skipToNextTrack or skipToPreviousTrack)<br/>
     * </p>
     */
    void stop();

    /**
     * Skips to position in the current Track
     * Careful: this is only available on {@link TrackPlayer}
     *
     * @param milliseconds - Position to seek to in milliseconds
     *
     * @throws UnsupportedOperationException when not call seek from {@link TrackPlayer}
     */
    void seek(long milliseconds);

    /**
     * @return true is the player supports seeking
     * <p>
     * Careful: this is only allowed for {@link TrackPlayer}
     * </p>
     */
    boolean isAllowedToSeek();

    /**
     * Skip to the (previous) track in the Tracklist, if any
     */
    public boolean skipToPreviousTrack();

    /**
     * Skips to the next track.
     * Careful: After the loading of the new Track, the Player will play it. It could take time due to the API requests
     */
    public boolean skipToNextTrack();

    /**
     * Skips to the {@link Track} depending on the index
     *
     * @param trackIndex - the index in trackList of the Track
     *
     * @return true if the {@link Track} has been skipped to.
     */
    public boolean skipToTrack(int trackIndex);

    /**
     * When the currently playing {@link Track} completes you can set a repeat mode
     * <p>
     * Only with {@link TrackPlayer} or {@link PlaylistPlayer}
     * </p>
     *
     * @param repeatMode
     *         - The repeat mode
     */
    public void setRepeatMode(RepeatMode repeatMode);

    /**
     * Returns the current repeat mode
     * <p>
     * Only with {@link TrackPlayer} or {@link PlaylistPlayer}
     * </p>
     *
     * @return the repeat mode
     */
    public RepeatMode getRepeatMode();

    /**
     * Releases the player and frees any associated ressource.
     * Careful: Any Player methods called after {@link #release()} will throw an {@link IllegalStateException}
     */
    void release();

    /**
     * Set the left and right volume for this player, between [0.0, 1.0]
     *
     * @param left
     *         Left volume
     * @param right
     *         Right volume
     * @return true if changing the stereo volume for this player is supported by the current video engine, false otherwise.
     */
    boolean setStereoVolume(float left, float right);

    /**
     * @return the {@link android.media.AudioTrack} audio session id of the player.
     */
    int getAudioSessionId();

}

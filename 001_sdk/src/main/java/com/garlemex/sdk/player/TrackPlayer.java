package com.garlemex.sdk.player;

import android.app.Application;

import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.JsonRequestListener;
import com.garlemex.sdk.network.request.event.OAuthException;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

/**
 * TrackPlayer used to play full deezer track.<br/>
 * You can register a listener to know when {@link Track} is loaded and
 * ready.<br/>
 * <br/>
 * <br/>
 * Construct TrackPlayer with following method
 * {@link TrackPlayer#TrackPlayer(android.app.Application, com.garlemex.sdk.network.connect.DeezerConnect, NetworkStateChecker)}
 *
 */
public final class TrackPlayer extends AbstractPlayerWrapper {

    /**
     * -1 until the first playTrack call. The completion listener replays whatever id is stored
     * here.
     */
    private long currentTrackId = -1;
    /**
     * Starts as NONE, so a finished track only notifies listeners until a repeat mode is set.
     */
    private RepeatMode repeatMode = RepeatMode.NONE;

    /**
     * Constructor
     *
     * @param context             The context of the player
     * @param dzConnect           The connection object to Deezer api
     * @param networkStateChecker Checker of the network availability
     * @throws {@link OAuthException} When oAuth token is invalid
     * @throws {@link TooManyPlayersExceptions} When your developer key isn't allowed to create more player
     * @throws {@link DeezerError} When something went wrong
     */
    public TrackPlayer(Application context, DeezerConnect dzConnect,
                       NetworkStateChecker networkStateChecker) throws OAuthException,
            TooManyPlayersExceptions, DeezerError {
        super(context, dzConnect, networkStateChecker);
        // Without this listener, repeat modes would have no effect and completion would not be
        // reported.
        player.addOnPlayerStateChangeListener(playerStateListener);
    }

    /**
     * Allow you to set a {@link Track} with the id wanted, this method will
     * retrieve the track in background in first time and then call the method
     * {@link #playTrack(com.garlemex.sdk.model.PlayableEntity)} when the track is loaded<br/>
     *
     * @param trackId - Id of the {@link Track} to play <br/>
     */
    public final void playTrack(long trackId) {
        // Branches on the wrapped player's state. In active states, the same id does nothing.
        switch (player.getPlayerState()) {
            case READY:
            case INITIALIZING:
            case WAITING_FOR_DATA:
            case PLAYING:
                if (currentTrackId != trackId) {
                    fetchTrack(trackId);
                }
                break;
            // After a completion or a stop, the track is always fetched again. The repeat path
            // goes through here with the same id.
            case PLAYBACK_COMPLETED:
            case STARTED:
            case STOPPED:
                fetchTrack(trackId);
                break;
            case PAUSED:
                // Resumes in place only for the same track id.
                if (currentTrackId == trackId) {
                    player.play();
                } else {
                    fetchTrack(trackId);
                }
                break;
            case RELEASED:
                throw new IllegalStateException(
                        "TrackPlayer has been released. Create a new player to play a Track");
            default:
                break;
        }
    }

    /**
     * The id is stored before the request is sent. A repeat can then replay it even if the fetch
     * later fails.
     */
    private void fetchTrack(final long trackId) {
        currentTrackId = trackId;
        DeezerRequest request = DeezerRequestFactory.requestTrack(currentTrackId);
        AsyncDeezerTask task = new AsyncDeezerTask(deezerConnect,
                new TrackListener());
        task.execute(request);
    }

    @Override
    public final void setRepeatMode(RepeatMode repeatMode) {
        // null is accepted and behaves like NONE in the completion listener.
        this.repeatMode = repeatMode;
    }

    @Override
    public final RepeatMode getRepeatMode() {
        return this.repeatMode;
    }

    /**
     * Always false, because this player holds a single track.
     */
    @Override
    public final boolean skipToNextTrack() {
        // Not supported
        return false;
    }

    @Override
    public final boolean skipToPreviousTrack() {
        // Not supported
        return false;
    }

    @Override
    public final boolean skipToTrack(int trackIndex) {
        // Not supported
        return false;
    }

    /**
     * Listener used to load a track
     */
    private final class TrackListener extends JsonRequestListener {

        @Override
        public final void onResult(Object result, Object requestId) {
            // Any parsed result that is not a Track is reported as a request error.
            if (result instanceof Track) {
                playTrack((Track) result);
            } else {
                notifyRequestException(new DeezerError("Unexpected result for request"),
                        requestId);
            }
        }

        @Override
        public final void onUnparsedResult(String requestResponse, Object requestId) {
            notifyRequestException(new DeezerError(
                    "Unable to parse the request response to a known object"), requestId);
        }

        @Override
        public final void onException(Exception exception, Object requestId) {
            notifyRequestException(exception, requestId);
        }
    }

    private final OnPlayerStateChangeListener playerStateListener = new OnPlayerStateChangeListener() {

        @Override
        public final void onPlayerStateChange(PlayerState playerState, long timePosition) {
            if (playerState == PlayerState.PLAYBACK_COMPLETED) {
                // ONE and ALL both replay the same track. In that case listeners do not receive a
                // playback-completed notification.
                if (repeatMode == RepeatMode.ONE
                        || repeatMode == RepeatMode.ALL) {
                    // The state is PLAYBACK_COMPLETED at this point, so playTrack fetches the
                    // track again rather than resuming it.
                    playTrack(currentTrackId);
                } else {
                    notifyTrackEnded();
                }
            }
        }

    };
}

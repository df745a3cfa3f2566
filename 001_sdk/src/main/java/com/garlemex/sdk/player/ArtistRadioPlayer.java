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
import com.garlemex.sdk.player.event.PlayerWrapperListener;
import com.garlemex.sdk.player.event.RadioPlayerListener;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

import java.security.InvalidParameterException;

/**
 * This class is in charge of playing a radio.
 * It listens to all player events and when it is required by the SDK, it fetches the next track to
 * play accoring on the radio.
 * </p>
 * To use it, instantiate it with a valid access token, set its player listener to handle the
 * too many skips event and call {@link #playArtistRadio(long)}.
 */
public final class ArtistRadioPlayer extends AbstractPlayerWrapper {

    /**
     * Listens to all player's state and when it sets to {@link PlayerState#PLAYBACK_COMPLETED}, then
     * fetches the next track to play.
     */
    private final OnPlayerStateChangeListener playerStateListener = new OnPlayerStateChangeListener() {

        // Each completed track triggers a fetch of the radio's next track for the same artist;
        // no local track list is kept.
        @Override
        public void onPlayerStateChange(final PlayerState playerState, final long timeposition) {

            if (playerState == PlayerState.PLAYBACK_COMPLETED) {
                notifyTrackEnded();
                // Current Track ended, load next track to trigger playing
                skipToNextTrack();
            }
        }
    };

    /** The current artist radio. */
    private long currentArtistId;

    /**
     * Instantiates a new radio player with the given access token.
     *
     * @param appContext
     *            the application context.
     * @param deezerConnect
     *            the {@link com.garlemex.sdk.network.connect.DeezerConnect} instance associated with a valid access token for the user,
     *            required to make API requests.
     * @param connectionChecker
     *            the connection checker
     * @throws OAuthException
     *             the OAuth exception
     * @throws TooManyPlayersExceptions
     *             exception thrown when you have too players instances of the {@link ArtistRadioPlayer} running.
     * @throws DeezerError
     *             the deezer error
     */
    public ArtistRadioPlayer(Application appContext, DeezerConnect deezerConnect,
            NetworkStateChecker connectionChecker) throws OAuthException, TooManyPlayersExceptions,
            DeezerError {
        super(appContext, deezerConnect, connectionChecker);
        // -1 means no radio has been chosen yet; play() only reloads when the id is >= 0.
        this.currentArtistId = -1;
        // A radio token is required, and construction fails with InvalidParameterException without
        // one. The super constructor has already run by this point.
        if (deezerConnect.getRadioToken() == null) {
            throw new InvalidParameterException("DeezerConnectInterface must contains a Radio token.");
        }
        // Registered only after the token check, so a failed construction never attaches this
        // listener.
        player.addOnPlayerStateChangeListener(this.playerStateListener);
    }

    /** {@inheritDoc} */
    @Override
    public void addPlayerListener(PlayerWrapperListener listener) {
        // Only RadioPlayerListener implementations are accepted, because the too-many-skips
        // handling casts every listener to that type.
        if (RadioPlayerListener.class.isAssignableFrom(listener.getClass())) {
            super.addPlayerListener(listener);
        } else {
            throw new IllegalArgumentException("RadioPlayer waits for a RadioPlayerListener");
        }
    }

    /**
     * Start playing the given artist radio.
     *
     * @param artistId
     *            the artist id
     */
    public void playArtistRadio(final long artistId) {
        final PlayerState playerState = player.getPlayerState();
        switch (playerState) {
            case RELEASED:
                throw new IllegalStateException("ArtistRadioPlayer has been released. "
                        + "Create a new player to play a Radio");
            case PAUSED:
                // The same artist while paused resumes; a different artist starts that artist's
                // radio.
                if (this.currentArtistId == artistId) {
                    // user just resumed the current radio
                    player.play();
                } else {
                    // user wants to play another artist radio
                    fetchCurrentTrack(artistId);
                }
                break;
            case PLAYING:
            case WAITING_FOR_DATA:
            case INITIALIZING:
            case READY:
                // Nothing is done if the same artist is already active. A different artist falls
                // through to the fetch below.
                if (this.currentArtistId == artistId) {
                    break;
                }
                // fall
            case STARTED:
            // Started, stopped or completed players always refetch, even for the same artist.
            case STOPPED:
            case PLAYBACK_COMPLETED:
                fetchCurrentTrack(artistId);
                break;
            default:
                // Do nothing
        }
    }

    /**
     * Start playing the current track of the given artist radio.
     *
     * @param artistId
     *            the artist id
     */
    private void fetchCurrentTrack(final long artistId) {
        // Stored before the request completes, so later completions and skips use this artist.
        currentArtistId = artistId;
        final DeezerRequest request = DeezerRequestFactory.requestArtistRadioCurrentTrack(artistId);
        final AsyncDeezerTask task = new AsyncDeezerTask(deezerConnect, new RadioTrackListener());
        task.execute(new DeezerRequest[] { request });
    }

    /** {@inheritDoc} */
    @Override
    public boolean skipToNextTrack() {
        // Requests the radio's next track rather than the current one; RadioTrackListener plays
        // the result.
        final DeezerRequest request = DeezerRequestFactory.requestArtistRadioNextTrack(this.currentArtistId);
        final AsyncDeezerTask task = new AsyncDeezerTask(deezerConnect, new RadioTrackListener());
        task.execute(new DeezerRequest[] { request });

        // Always true, because the outcome is only known asynchronously. A refusal arrives later
        // as onTooManySkipsException or as an error.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean skipToPreviousTrack() {
        // No history is kept for a radio, so going back is never possible.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void setRepeatMode(final RepeatMode repeatMode) {
        // Nothing to do, not available in Radio for the moment.
    }

    /** {@inheritDoc} */
    @Override
    public RepeatMode getRepeatMode() {
        // Always reports NONE, whatever was passed to setRepeatMode.
        return RepeatMode.NONE;
    }

    /** {@inheritDoc} */
    @Override
    public boolean skipToTrack(final int index) {
        // A radio has no indexable list, so no index can be reached.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void play() {
        // -1 means no radio has been chosen, and the call is simply forwarded to the player.
        if (currentArtistId >= 0) {
            final PlayerState playerState = this.getPlayerState();
            switch (playerState) {
                // In STARTED or STOPPED no track is loaded any more, so the radio's current track
                // is refetched instead of resuming.
                case STARTED:
                case STOPPED:
                    // player has been stopped. Reload the track :
                    fetchCurrentTrack(currentArtistId);
                    return;
                default:
                    break;
            }
        }
        this.player.play();
    }

    /** {@inheritDoc} */
    @Override
    public void seek(final long seekPosition) {
        // Seeking is always refused, matching isAllowedToSeek returning false.
        throw new UnsupportedOperationException(
                "You cannot call the seek method directly on the RadioPlayer");
    }

    /** {@inheritDoc} */
    @Override
    public boolean isAllowedToSeek() {
        return false;
    }

    /**
     * This class is the listener of a fetch of the {@link ArtistRadioPlayer}.
     */
    private final class RadioTrackListener extends JsonRequestListener {

        /** {@inheritDoc} */
        @Override
        public void onResult(final Object result, final Object requestId) {

            // Any result that is not a Track is reported as an error instead of being played.
            if (result instanceof Track) {
                playTrack((Track) result);
            } else {
                notifyRequestException(new DeezerError("Unexpected result for request"), requestId);
            }
        }

        /** {@inheritDoc} */
        @Override
        public void onUnparsedResult(final String requestResponse, final Object requestId) {
            notifyRequestException(new DeezerError("Unable to parse the request response to a known object"),
                    requestId);
        }

        @Override
        public void onException(final Exception exception, final Object requestId) {
            if (exception instanceof DeezerError) {
                // The skip limit is detected by an exact message match, and any other text goes to
                // notifyError. Each listener then gets onTooManySkipsException; the cast relies on
                // addPlayerListener admitting only RadioPlayerListener instances.
                if ("Too many skips".equals(exception.getMessage())) {
                    // Check the reason of the error
                    for (PlayerWrapperListener listener : ArtistRadioPlayer.this.listeners) {
                        ((RadioPlayerListener) listener).onTooManySkipsException();
                    }
                } else {
                    notifyRequestException(exception, requestId);
                }
            } else {
                notifyRequestException(exception, requestId);
            }
        }
    }

}

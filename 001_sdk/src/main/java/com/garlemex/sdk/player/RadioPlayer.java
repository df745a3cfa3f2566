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
import java.util.Locale;

/**
 * Player used to play deezer radio.<br/>
 * Register a {@link RadioPlayerListener} to know when {@link Track} is loaded and
 * ready<br/>
 * <br/>
 * Construct RadioPlayer with following method
 * {@link RadioPlayer#RadioPlayer(android.app.Application, com.garlemex.sdk.network.connect.DeezerConnect, NetworkStateChecker)}
 *
 */
public final class RadioPlayer extends AbstractPlayerWrapper {

    /**
     * -1 until the first playRadio call. play() uses id >= 0 to tell whether a radio has been
     * chosen.
     */
    private long currentRadioId = -1;
    /**
     * Null until the first playRadio call. skipToNextTrack sends it as is, even when it is still
     * null.
     */
    private RadioType currentRadioType;

    /**
     * Constructor
     *
     * @param context             The {@link Application}
     * @param dzConnect           This object must contain a valid RadioToken {@link DeezerConnect#getRadioToken()}
     * @param networkStateChecker Used to check network before doing player operations
     * @throws OAuthException           When oAuth token is invalid
     * @throws {@link TooManyPlayersExceptions} When your developer key isn't allowed to create more player
     * @throws {@link InvalidParameterException} When DeezerConnect don't contains a valid RadioToken
     */
    public RadioPlayer(Application context, DeezerConnect dzConnect,
                       NetworkStateChecker networkStateChecker) throws OAuthException,
            TooManyPlayersExceptions, DeezerError {
        super(context, dzConnect, networkStateChecker);
        // This check runs only after the superclass constructor has finished. A missing token
        // still ends construction with InvalidParameterException.
        if (dzConnect.getRadioToken() == null) {
            throw new InvalidParameterException(
                    "DeezerConnectInterface must contains a Radio token.");
        }
        // Needed so that a finished track automatically leads to a fetch of the radio's next
        // track.
        player.addOnPlayerStateChangeListener(playerStateListener);

    }

    /**
     * Only RadioPlayerListener instances are accepted, because the too-many-skips path casts every
     * registered listener to that type. A null listener fails with NullPointerException at
     * getClass().
     */
    @Override
    public final void addPlayerListener(PlayerWrapperListener playerListener) {
        // Check the listener is a RadioPlayerListener
        if (RadioPlayerListener.class.isAssignableFrom(playerListener.getClass())) {
            super.addPlayerListener(playerListener);
        } else {
            throw new IllegalArgumentException(
                    "RadioPlayer waits for a RadioPlayerListener");
        }
    }

    /**
     * Start playing the radio : the track loaded will the first of the track list
     * with radio type.
     *
     * @param radioId the radioId to play
     */
    public final void playRadio(long radioId) {
        // Defaults the type to RADIO. The same id with another type counts as a different radio.
        playRadio(RadioType.RADIO, radioId);
    }

    /**
     * Start playing radio : the track loaded will the first of the track list
     * with radio type.
     *
     * @param radioId    the radioId to play
     * @param radioType the type of the radio to play.
     */
    public final void playRadio(RadioType radioType, long radioId) {
        switch (player.getPlayerState()) {
            case READY:
            case INITIALIZING:
            case WAITING_FOR_DATA:
            case PLAYING:
                // If the id and type both match, this call does nothing while loading or playing.
                // A change in either one triggers a new fetch.
                if (currentRadioId != radioId || currentRadioType != radioType) {
                    fetchCurrentTrack(radioType, radioId);
                }
                break;
            case PAUSED:
                // Resumes in place only when both the id and the type match.
                if (currentRadioId == radioId && currentRadioType == radioType) {
                    player.play();
                } else {
                    fetchCurrentTrack(radioType, radioId);
                }
                break;
            // After a completion or a stop, the current track is always fetched again rather than
            // resumed.
            case PLAYBACK_COMPLETED:
            case STARTED:
            case STOPPED:
                fetchCurrentTrack(radioType, radioId);
                break;
            case RELEASED:
                throw new IllegalStateException(
                        "RadioPlayer has been released. Create a new player to play a Radio");
            default:
                break;
        }
    }

    /**
     * Id and type are stored before the request is sent. play() and skipToNextTrack, which the
     * completion listener calls, reuse them later.
     */
    private void fetchCurrentTrack(RadioType radioType, long radioId) {

        currentRadioId = radioId;
        currentRadioType = radioType;
        DeezerRequest request = DeezerRequestFactory
                .requestRadioCurrentTrack(currentRadioType, currentRadioId);
        AsyncDeezerTask task = new AsyncDeezerTask(deezerConnect,
                new RadioTrackListener());
        task.execute(request);
    }

    /**
     * Does nothing: any repeat mode passed in is discarded.
     */
    @Override
    public final void setRepeatMode(RepeatMode repeatMode) {
        // Repeat mode is not supported for this player.
    }

    /**
     * Always NONE, whatever was passed to setRepeatMode.
     */
    @Override
    public final RepeatMode getRepeatMode() {
        return RepeatMode.NONE;
    }

    /**
     * Always returns true once the request has been queued, whatever the request's outcome. If no
     * radio was chosen yet, the request carries id -1 and a null type.
     */
    @Override
    public final boolean skipToNextTrack() {
        DeezerRequest request = DeezerRequestFactory
                .requestRadioNextTrack(currentRadioType, currentRadioId);
        AsyncDeezerTask task = new AsyncDeezerTask(deezerConnect,
                new RadioTrackListener());
        task.execute(request);
        return true;
    }

    @Override
    public final boolean skipToPreviousTrack() {
        // Radios cannot go back.
        return false;
    }

    @Override
    public final boolean skipToTrack(int trackIndex) {
        // Radios have no indexed track list.
        return false;
    }

    /**
     * When a radio is known and the player is STARTED or STOPPED, the current track is fetched
     * again rather than resumed. In every other case the call is passed straight to the wrapped
     * player.
     */
    @Override
    public final void play() {
        if (currentRadioId >= 0 && currentRadioType != null) {
            switch (getPlayerState()) {
                case STARTED:
                case STOPPED:
                    fetchCurrentTrack(currentRadioType, currentRadioId);
                    return;
                default:
                    break;
            }
        }
        player.play();
    }

    @Override
    public final void seek(long milliseconds) {
        // Always throws, which matches isAllowedToSeek returning false.
        throw new UnsupportedOperationException(
                "You cannot call the seek method directly on the RadioPlayer");
    }

    @Override
    public final boolean isAllowedToSeek() {
        return false;
    }

    /**
     * Different type of Radio
     */
    public enum RadioType {
        /**
         * A classic radio
         */
        RADIO,
        /**
         * An artist radio
         */
        ARTIST,
        /**
         * A radio define by an user
         */
        USER,
        /**
         * A radio from a playlist
         */
        PLAYLIST;

        /**
         * Lower-case name of the constant, for example ARTIST becomes "artist". Locale.US keeps
         * the result the same whatever the device's default locale.
         */
        public final String getId() {
            return this.name().toLowerCase(Locale.US);
        }
    }

    /**
     * Listener used to receive a radio full track
     */
    private final class RadioTrackListener extends JsonRequestListener {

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
            // An error whose message is exactly "Too many skips" goes to every listener as
            // onTooManySkipsException, and onRequestError is not called for it. The cast relies on
            // addPlayerListener admitting only RadioPlayerListener.
            if ((exception instanceof DeezerError)
                    && ("Too many skips".equals(exception.getMessage()))) {
                for (PlayerWrapperListener listener : listeners) {
                    ((RadioPlayerListener) listener).onTooManySkipsException();
                }
            } else {
                notifyRequestException(exception, requestId);
            }

        }
    }

    /**
     * Listener used to receive player events
     */
    private final OnPlayerStateChangeListener playerStateListener = new OnPlayerStateChangeListener() {

        @Override
        public final void onPlayerStateChange(PlayerState playerState, long timePosition) {
            // Listeners are told that playback completed first. Then the next track of the same
            // radio is fetched, so playback continues regardless of repeat mode.
            if (playerState == PlayerState.PLAYBACK_COMPLETED) {
                notifyTrackEnded();
                skipToNextTrack();
            }
        }

    };
}

package com.garlemex.sdk.player;

import android.app.Application;

import com.garlemex.sdk.model.PaginatedList;
import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.JsonRequestListener;
import com.garlemex.sdk.network.request.event.OAuthException;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link AbstractTrackListPlayer} is an abstract class which handle a track list playback.
 * It implements the logic to launch the next or previous track, skip to a track or track list.
 */
public abstract class AbstractTrackListPlayer extends AbstractPlayerWrapper {

    /**
     * The current repeat mode.
     */
    protected RepeatMode currentRepeatMode;

    /**
     * The current track index.
     */
    protected int currentTrackIndex;

    /**
     * The start track index.
     */
    protected int startIndex;

    /**
     * Stores the tracks of the current list.
     */
    protected final List<Track> tracks;

    /**
     * Listens to the Player State, and drive the next track behavior.
     */
    private final OnPlayerStateChangeListener playerStateListener = new OnPlayerStateChangeListener() {

        // Only PLAYBACK_COMPLETED is acted on here; it drives the automatic move to the next
        // track, and every other state is ignored.
        @Override
        public void onPlayerStateChange(PlayerState playerState, final long timeposition) {

            if (playerState == PlayerState.PLAYBACK_COMPLETED) {
                // The finished track is closed out before any other track is loaded, so its end is
                // handled first.
                notifyTrackEnded();
                // play the next track if repeat is not in this mode
                if (currentRepeatMode == RepeatMode.ONE) {
                    // RepeatMode.ONE replays the same index and never advances or ends the list.
                    playCurrentTrack();
                } else {
                    // The index is moved first and checked afterwards. Past the end it stays at
                    // tracks.size(), and getCurrentTrack then returns null.
                    currentTrackIndex++;

                    if (currentTrackIndex < tracks.size()) {
                        playCurrentTrack();
                    } else if (currentRepeatMode == RepeatMode.ALL) {
                        // RepeatMode.ALL wraps to the first track. For example, with 5 tracks,
                        // completing index 4 gives 5, which is reset to 0.
                        currentTrackIndex = 0;
                        playCurrentTrack();
                    } else {
                        // Reached when repeat is not ONE or ALL and the last track has finished;
                        // the index is left at tracks.size().
                        notifyAllTracksEnded();
                    }

                }
            }
        }
    };

    /**
     * Instantiates a new track list player.
     *
     * @param appContext
     *            the application context.
     * @param deezerConnect
     *            the {@link com.garlemex.sdk.network.connect.DeezerConnect} instance associated with a valid access token for the user,
     *            required to make API requests.
     * @param connectionChecker
     *            the connection checker
     * @throws TooManyPlayersExceptions
     *             exception thrown when you have too instances of the {@link AbstractTrackListPlayer} running.
     * @throws OAuthException
     *             the oauth exception
     * @throws DeezerError
     *             the deezer error
     */
    public AbstractTrackListPlayer(Application appContext, DeezerConnect deezerConnect,
            NetworkStateChecker connectionChecker) throws TooManyPlayersExceptions, OAuthException,
            DeezerError {
        super(appContext, deezerConnect, connectionChecker);
        this.currentRepeatMode = RepeatMode.NONE;
        this.tracks = new ArrayList<Track>();
        // Attaches the auto-advance listener, so every completed track on the underlying player is
        // handled by this class.
        player.addOnPlayerStateChangeListener(this.playerStateListener);

    }

    /**
     * Returns the current track list
     *
     * @return the current track list.
     */
    public final List<Track> getTracks() {
        return this.tracks;
    }

    /**
     * Return the current {@link Track}.
     *
     * @return the current track.
     */
    public final Track getCurrentTrack() {
        // Returns null rather than throwing when the list is empty or the index has run past the
        // end, as after a list completes.
        if (this.tracks.isEmpty()) {
            return null;
        }
        if (this.currentTrackIndex >= this.tracks.size()) {
            return null;
        }
        return this.tracks.get(this.currentTrackIndex);
    }

    /** {@inheritDoc} */
    @Override
    public final void setRepeatMode(RepeatMode repeatMode) {
        this.currentRepeatMode = repeatMode;
    }

    /** {@inheritDoc} */
    @Override
    public final RepeatMode getRepeatMode() {
        return this.currentRepeatMode;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean skipToPreviousTrack() {
        // Returns false and leaves the index unchanged when already at 0 and repeat is not ALL, or
        // when the list is empty.
        boolean canSkip = false;
        if (this.currentTrackIndex > 0) {
            canSkip = true;
            this.currentTrackIndex--;
            playCurrentTrack();
        } else if (this.currentRepeatMode == RepeatMode.ALL && !this.tracks.isEmpty()) {
            // The index is 0 on this branch, so adding size - 1 moves to the last track; with 5
            // tracks this gives index 4.
            this.currentTrackIndex += this.tracks.size() - 1;
            playCurrentTrack();
            canSkip = true;
        }
        return canSkip;

    }

    /** {@inheritDoc} */
    @Override
    public final boolean skipToNextTrack() {
        boolean success;
        // An empty list is rejected first, so the modulo below never divides by zero.
        if (this.tracks.size() == 0) {
            success = false;
        } else if (this.currentTrackIndex + 1 < this.tracks.size()) {
            this.currentTrackIndex++;
            playCurrentTrack();
            success = true;
        } else if (this.currentRepeatMode == RepeatMode.ALL) {
            // Only reached on the last track, so this always wraps to 0; for index 4 of 5 tracks,
            // (4 + 1) % 5 = 0.
            this.currentTrackIndex = (this.currentTrackIndex + 1) % this.tracks.size();
            playCurrentTrack();
            success = true;
        } else {
            success = false;
        }
        return success;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean skipToTrack(int index) {
        boolean canSkip = false;
        // Out-of-range indexes, including negative ones, are refused and leave the current track
        // playing.
        if (index >= 0 && index < this.tracks.size()) {
            this.currentTrackIndex = index;
            playCurrentTrack();
            canSkip = true;
        }
        return canSkip;
    }

    /**
     * Load the current track on the player, and play it.
     */
    protected final void playCurrentTrack() {
        // Precondition: currentTrackIndex must be within 0..size-1, otherwise List.get throws
        // IndexOutOfBoundsException.
        playTrack(this.tracks.get(this.currentTrackIndex));
    }

    /**
     * Listens playlist, fill the tracks then run the current track.
     */
    protected final class PaginatedTracksListener extends JsonRequestListener {

        /**
         * Indicates if the start index has been reached.
         */
        private boolean startIndexReached;

        /** {@inheritDoc} */
        @Override
        public final void onResult(final Object result, final Object requestId) {

            PaginatedList<Track> currentListPage = (PaginatedList<Track>) result;
            // Pages are appended in arrival order. Each following page is only requested from the
            // previous page's result, so pages arrive one after another.
            tracks.addAll(currentListPage);
            String nextUrl = currentListPage.getNextUrl();

            // Playback starts once, as soon as the loaded tracks reach past startIndex. For
            // example, startIndex 30 with 25-track pages starts on the second page.
            if (!startIndexReached) {
                currentTrackIndex = startIndex;
                if (tracks.size() > startIndex) {
                    playCurrentTrack();
                    startIndexReached = true;
                } else if (nextUrl == null) {
                    if (tracks.size() > 0) {
                        currentTrackIndex = 0;
                        playCurrentTrack();
                    }
                    startIndexReached = true;
                }
            }

            // Fetching continues until the whole list is loaded, even after playback has started.
            // The same listener is reused, so startIndexReached carries across pages.
            if (nextUrl != null) {
                final DeezerRequest nextAlbumRequest = new DeezerRequest(nextUrl);
                final AsyncDeezerTask nextAlbumTask = new AsyncDeezerTask(deezerConnect, this);
                nextAlbumTask.execute(new DeezerRequest[] { nextAlbumRequest });
            }
        }

        /** {@inheritDoc} */
        @Override
        public final void onUnparsedResult(final String requestResponse, final Object requestId) {
            // If the return was not a PaginatedList but a simple object, then trigger an error
            AbstractTrackListPlayer.this.notifyRequestException(new DeezerError(
                    "Unable to parse the request response to a known object"), requestId);
        }

        /** {@inheritDoc} */
        @Override
        public final void onException(final Exception exception, final Object requestId) {
            // Errors go to the player listeners; tracks already loaded stay in the list.
            AbstractTrackListPlayer.this.notifyRequestException(exception, requestId);
        }

        /**
         * Instantiates a new paginated list listener.
         */
        protected PaginatedTracksListener() {
        }
    }
}

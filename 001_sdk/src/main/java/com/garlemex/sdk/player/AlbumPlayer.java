package com.garlemex.sdk.player;

import android.app.Application;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.OAuthException;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

/**
 * This class is in charge of playing an album.
 * It launches the first track of the album and when it has finished, switches to the next one,
 * until the album is finished.
 * </p>
 * To use it, instantiate it with a valid access token and play an Album by calling {@link #playAlbum(long)}.
 */
public final class AlbumPlayer extends AbstractTrackListPlayer {

    /** The current album id. */
    private long currentAlbumId;

    /**
     * Instantiates a new album player.
     *
     * @param appContext
     *            the application context.
     * @param deezerConnect
     *            the {@link DeezerConnect} instance associated with a valid access token for the user,
     *            required to make API requests.
     * @param connectionChecker
     *            the connection checker
     * @throws OAuthException
     *             the OAuth exception
     * @throws TooManyPlayersExceptions
     *             exception thrown when you have too instances of the {@link AbstractTrackListPlayer} running.
     * @throws DeezerError
     *             the deezer error
     */
    public AlbumPlayer(Application appContext, DeezerConnect deezerConnect,
            NetworkStateChecker connectionChecker) throws OAuthException, TooManyPlayersExceptions,
            DeezerError {
        super(appContext, deezerConnect, connectionChecker);
        // -1 marks that no album has been loaded yet, so the first playAlbum call is never treated
        // as a resume.
        this.currentAlbumId = -1;
    }

    /**
     * Play the given album. If the Player was paused on this album, it continues to play.
     *
     * @param albumId
     *            the ID of the album to play.
     * @see #playAlbum(long, int)
     */
    public void playAlbum(final long albumId) {
        playAlbum(albumId, 0);
    }

    /**
     * Play the given album at the track index 'startPlaybackPosition'. If the Player was paused on
     * this album, it continues to play.
     * <p/>
     * For instance : playAlbum(728477, 4) will play the album 728477 from its track at index 4.
     * </p>
     *
     * @param albumId
     *            the album id
     * @param startPlaybackPosition
     *            the start track index
     */
    public void playAlbum(final long albumId, final int startPlaybackPosition) {
        // Stored before the state check so the page listener reads the requested start. It is
        // updated even when the call only resumes or does nothing.
        this.startIndex = startPlaybackPosition;
        final PlayerState playerState = player.getPlayerState();
        switch (playerState) {
            case RELEASED:
                // A released player cannot be reused; a new instance is required.
                throw new IllegalStateException("AlbumPlayer has been released. "
                        + "Create a new player to play a Album");
            case PAUSED:
                // The same album while paused resumes from the paused position, and
                // startPlaybackPosition is then not applied.
                if (this.currentAlbumId == albumId) {
                    // user just resumed the current album
                    player.play();
                } else {
                    // user wants to play another remote album
                    fetchAlbumTracks(albumId);
                }
                break;
            case PLAYING:
            case WAITING_FOR_DATA:
            case INITIALIZING:
            case READY:
                // If the same album is already active, the call is ignored and the new start
                // position is not applied.
                if (this.currentAlbumId != albumId) {
                    fetchAlbumTracks(albumId);
                }
                break;
            // Stopped, started or completed players always refetch, even for the same album.
            case STOPPED:
            case STARTED:
            case PLAYBACK_COMPLETED:
                // fallback to lazy load
                fetchAlbumTracks(albumId);
                break;
            default:
                // Do nothing
        }
    }

    /**
     * Return the track index.
     *
     * @return current track index in the album.
     */
    public int getCurrentTrackIndex() {
        return this.currentTrackIndex;
    }

    /**
     * Fetch album tracks.
     *
     * @param albumId
     *            the album id
     */
    private void fetchAlbumTracks(final long albumId) {
        // freeze the player
        player.stop();
        // Cleared before the request so the tracks of the old and new albums never mix in the
        // list.
        tracks.clear();
        // Set before the fetch completes, so a repeated call for the same album during loading is
        // treated as already current.
        currentAlbumId = albumId;
        final DeezerRequest request = DeezerRequestFactory.requestAlbumTracks(this.currentAlbumId);
        final AsyncDeezerTask task = new AsyncDeezerTask(deezerConnect, new PaginatedTracksListener());
        task.execute(new DeezerRequest[] { request });
    }
}

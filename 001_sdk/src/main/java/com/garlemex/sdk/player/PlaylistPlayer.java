package com.garlemex.sdk.player;

import android.app.Application;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.OAuthException;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

/**
 * Player used to play deezer playlist.<br/>
 * Create it with {@link com.garlemex.sdk.player.event.PlayerWrapperListener} as deezer track is
 * series of tracks. Register one to know when {@link Track} is loaded and
 * ready<br/>
 * <br/>
 * Construct PlaylistPlayer with following method {@link PlaylistPlayer#PlaylistPlayer(android.app.Application, com.garlemex.sdk.network.connect.DeezerConnect, NetworkStateChecker)}
 *
 */
public final class PlaylistPlayer extends AbstractTrackListPlayer {

    /**
     * -1 means no playlist has been requested yet, so the first playPlaylist call with any real id
     * always triggers a load.
     */
    private long currentPlaylistId = -1;

    /**
     * Constructor
     *
     * @param context
     *         The context of the player
     * @param dzConnect
     *         The connection object to Deezer api
     * @param networkStateChecker
     *         Checker of the network availability
     * @throws OAuthException
     *         When oAuth token is invalid
     * @throws TooManyPlayersExceptions
     *         When your developer key isn't allowed to create more player
     * @throws DeezerError
     *         When something went wrong
     */
    public PlaylistPlayer(Application context, DeezerConnect dzConnect,
            NetworkStateChecker networkStateChecker) throws OAuthException, TooManyPlayersExceptions, DeezerError {
        super(context, dzConnect, networkStateChecker);
    }

    /**
     * Play a {@link com.garlemex.sdk.model.Playlist} with the id wanted, the
     * track loaded will the first of the tracklist
     *
     * @param playlistId
     *         - id of the playlist to play <br/>
     */
    public final void playPlaylist(long playlistId) {
        // Starts playback from the first track of the list.
        playPlaylist(playlistId, 0);
    }

    /**
     * Play a {@link com.garlemex.sdk.model.Playlist} from the track wanted
     *
     * @param playlistId
     *         - id of the playlist to play <br/>
     *
     * @param trackIndex
     *         - number of the first track to start the playlist
     */
    public final void playPlaylist(long playlistId, int trackIndex) {
        // Stored before branching, so it is updated even on paths below that neither reload nor
        // resume.
        startIndex = trackIndex;
        // Branches on the wrapped player's state, not on this wrapper's own fields.
        switch (player.getPlayerState()) {
        case READY:
        case INITIALIZING:
        case WAITING_FOR_DATA:
        case PLAYING:
            // If the same playlist is already loading or playing, this call does nothing. The
            // playback in progress is not restarted.
            if (currentPlaylistId != playlistId) {
                loadPlaylist(playlistId);
            }
            break;
        // After a completion or a stop, the playlist is always fetched again, even when the id is
        // unchanged. The interface notes that a stopped track may not be playable anymore.
        case PLAYBACK_COMPLETED:
        case STARTED:
        case STOPPED:
            loadPlaylist(playlistId);
            break;
        case PAUSED:
            // A paused player resumes in place only for the same playlist id. A different id
            // triggers a full reload.
            if (currentPlaylistId != playlistId) {
                loadPlaylist(playlistId);
            } else {
                player.play();
            }
            break;
        case RELEASED:
            throw new IllegalStateException(
                    "PlaylistPlayer has been released. Create a new player to play a Playlist");
        // Any other state is ignored silently, with no load and no exception.
        default:
            break;
        }
    }

    public final int getCurrentTrackIndex() {
        return currentTrackIndex;
    }

    /**
     * The id is recorded before the request is sent. A second call with the same id while loading
     * is therefore a no-op in the states above.
     */
    private void loadPlaylist(long playlistId) {
        currentPlaylistId = playlistId;
        // Playback is stopped before the track list is cleared.
        player.stop();
        tracks.clear();

        DeezerRequest request = DeezerRequestFactory
                .requestPlaylistTracks(currentPlaylistId);
        // The result is processed by PaginatedTracksListener.
        AsyncDeezerTask task = new AsyncDeezerTask(deezerConnect,
                new PaginatedTracksListener());
        task.execute(request);
    }
}

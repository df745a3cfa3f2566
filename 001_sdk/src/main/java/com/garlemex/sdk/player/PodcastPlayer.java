package com.garlemex.sdk.player;

import android.app.Application;

import com.garlemex.sdk.model.Episode;
import com.garlemex.sdk.model.PaginatedList;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.ErrorType;
import com.garlemex.sdk.network.request.event.JsonRequestListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the implementation of the media player to read podcast episodes from a podcast.
 *
 */
public class PodcastPlayer extends AbstractPlayerWrapper {

    /**
     * The current repeat setting.
     */
    protected RepeatMode repeatSetting = RepeatMode.NONE;

    /**
     * The list of episodes.
     */
    protected final List<Episode> episodes = new ArrayList<Episode>();

    /**
     * The index of the episode to start the episode.
     */
    protected int startIndex;

    /**
     * The index of the episode which is currently being played.
     */
    protected int currentIndex;

    /**
     * The id of the current podcast
     */
    private long currentPodcastId = -1;


    /**
     * State change listener we add on the {@link #player}
     */
    private final OnPlayerStateChangeListener stateListener = new OnPlayerStateChangeListener() {

        // Drives the queue on completion. ONE replays the same index. Otherwise the index
        // advances, ALL wraps to 0 past the end, and NONE ends the queue. Example: with 3
        // episodes, index 2 finishing under ALL goes back to 0.
        @Override
        public final void onPlayerStateChange(final PlayerState playerEvent, final long timePosition) {
            // Let's take a look at the playback complete, as we have an episode list to loop through
            if (playerEvent == PlayerState.PLAYBACK_COMPLETED) {
                // Called for every completion, including repeats, before the next episode is
                // loaded.
                notifyTrackEnded();
                if (repeatSetting == RepeatMode.ONE) {
                    loadCurrentEpisode();
                } else {
                    // May reach episodes.size(); getCurrentEpisode returns null in that case.
                    currentIndex++;

                    if (currentIndex < episodes.size()) {
                        loadCurrentEpisode();
                    } else if (repeatSetting == RepeatMode.ALL) {
                        currentIndex = 0;
                        loadCurrentEpisode();
                    } else {
                        notifyAllTracksEnded();
                    }
                }
            }
        }
    };

    /**
     * Create a new {@link PodcastPlayer} associated to te given {@link android.app.Application}
     *
     * @param context         The current {@link Application}, used to associate both the {@link AbstractPlayer} and the {@link PodcastPlayer}.
     * @param deezerConnect   The current {@link DeezerConnect} session.
     * @param networkStateChecker     The related {@link NetworkStateChecker} to get the network informations status.
     * @throws TooManyPlayersExceptions  if there is already another {@link com.garlemex.sdk.player.AbstractPlayer} instance
     * associated to this application
     * @throws DeezerError               if there was an error while retrieving informations about this application's users
     */
    public PodcastPlayer(final Application context, final DeezerConnect deezerConnect,
                       final NetworkStateChecker networkStateChecker) throws
            TooManyPlayersExceptions, DeezerError {
        super(context, deezerConnect, networkStateChecker);
        // Without this listener, completed episodes would never advance to the next one.
        player.addOnPlayerStateChangeListener(stateListener);
    }

    /**
     * Returns the current list of {@link Episode}.
     *
     * @return the current list of {@link Episode}.
     */
    public final List<Episode> getEpisodes() {
        return episodes;
    }

    /**
     * Returns the current episode that is played by the player.
     *
     * @return the current playing {@link Episode} or null if the episode list is empty
     */
    public final Episode getCurrentEpisode() {
        // Also guards an index past the end, e.g. after the queue finished or while the list is
        // refilled after clear().
        return ((episodes == null || episodes.isEmpty()) || (currentIndex >= episodes.size())) ? null : episodes.get(currentIndex);
    }

    /**
     * Return the index of the current episode to be play.
     *
     * @return the index
     */
    public int getCurrentEpisodeIndex() {
        return currentIndex;
    }

    @Override
    public final void setRepeatMode(final RepeatMode repeatMode) {
        repeatSetting = repeatMode;
    }

    @Override
    public final RepeatMode getRepeatMode() {
        return repeatSetting;
    }

    @Override
    public final boolean skipToPreviousTrack() {
        // Wraps to the last episode only under ALL. Example: index 0 of 5 becomes -1 + 5 = 4.
        if (currentIndex > 0) {
            currentIndex--;
            loadCurrentEpisode();
            return true;
        } else if (repeatSetting == RepeatMode.ALL && !episodes.isEmpty()) {
            currentIndex--;
            currentIndex += episodes.size();
            loadCurrentEpisode();
            return true;
        }
        return false;
    }

    @Override
    public final boolean skipToNextTrack() {
        // With no episodes there is nothing to skip to, which also avoids a modulo by zero below.
        if (episodes.size() == 0) {
            return false;
        }
        if (currentIndex + 1 < episodes.size()) {
            currentIndex++;
            loadCurrentEpisode();
            return true;
        } else if (repeatSetting == RepeatMode.ALL) {
            // Only reached at the last index, so this always yields 0, e.g. (4 + 1) % 5.
            currentIndex = (currentIndex + 1) % episodes.size();
            loadCurrentEpisode();
            return true;
        }
        return false;
    }

    @Override
    public final boolean skipToTrack(final int index) {
        // Bounds are checked against the episodes loaded so far, so episodes on pages not yet
        // fetched cannot be selected.
        if ((index < 0) || (index >= episodes.size())) {
            return false;
        }
        currentIndex = index;
        loadCurrentEpisode();
        return true;
    }

    /**
     * Plays a {@link Episode} from its podcast.
     *
     * @param podcastId The Deezer id of the podcast.
     */
    public void playPodcast(final long podcastId) {
        playPodcast(podcastId, 0);
    }

    /**
     * Plays a {@link Episode} list.
     * The list of episodes is retrieved from the podcast identified by
     * the given id
     *
     * The selected episode is played.
     *
     * @param podcastId    The Deezer id of the requested podcast.
     * @param startIndex   The index of the startEpisode, in the episodes of the podcast.
     */
    public void playPodcast(final long podcastId, final int startIndex) {
        this.startIndex = startIndex;
        // In an active state the same podcast is ignored, and a different one falls through to be
        // loaded. PAUSED resumes the same podcast. Other states do nothing.
        switch (player.getPlayerState()) {
            case PLAYING:
            case WAITING_FOR_DATA:
            case INITIALIZING:
            case READY:
                // ignore this case, unless we are playing with another podcast
                if (currentPodcastId == podcastId) {
                    return;
                }
            case STOPPED:
            case STARTED:
            case PLAYBACK_COMPLETED:
                loadPodcast(podcastId);
                break;
            case PAUSED:
                if (currentPodcastId == podcastId) {
                    // Relaunch the player !
                    player.play();
                } else {
                    loadPodcast(podcastId);
                }
                break;
            case RELEASED:
                throw new IllegalStateException("PlaylistPlayer has been released. Create a new player to play a Playlist");
            default:
                break;
        }
    }

    /**
     * Callers must keep currentIndex within episodes, because get() throws otherwise.
     */
    private void loadCurrentEpisode() {
        playTrack(episodes.get(currentIndex));
    }

    private void loadPodcast(long podcastId) {
        // Recorded before the fetch, so later playPodcast calls compare against the podcast being
        // loaded.
        currentPodcastId = podcastId;
        // stop any ongoing track.
        player.stop();
        // Empty existing episodes list.
        episodes.clear();
        // Fetch all episodes from podcast.
        DeezerRequest request = DeezerRequestFactory.requestPodcastEpisodes(currentPodcastId);
        addRequest(request);

        new AsyncDeezerTask(deezerConnect, new EpisodeListListener()).execute(request);
    }

    /**
     * Fetches the podcast page by page, reusing one instance so that initialized survives across
     * pages. Playback starts on the first page that reaches startIndex, or after the last page if
     * it is never reached.
     */
    private final class EpisodeListListener extends JsonRequestListener {

        private boolean initialized;

        @Override
        public final void onResult(final Object result, final Object requestId) {
            PaginatedList<Episode> list = (PaginatedList<Episode>) result;
            episodes.addAll(list);
            String nextUrl = list.getNextUrl();
            DeezerRequest request;
            if (!initialized) {
                currentIndex = startIndex;
                // If startIndex is beyond the pages received so far and more pages follow,
                // playback waits for them.
                if (episodes.size() > startIndex) {
                    // Load the episode at the right index, as it was requested.
                    loadCurrentEpisode();
                    initialized = true;
                } else if (nextUrl == null) {
                    // the start is out of range, load the first episode instead.
                    if (episodes.size() > 0) {
                        // The start index is beyond the whole podcast, so the first episode plays
                        // instead. An empty podcast plays nothing but still counts as initialized.
                        currentIndex = 0;
                        loadCurrentEpisode();
                    }
                    initialized = true;
                }
            }
            if (nextUrl != null) {
                // load the rest of the podcast
                request = new DeezerRequest(nextUrl);
                // Passing the same listener keeps initialized set, so later pages only append
                // episodes and do not restart playback.
                new AsyncDeezerTask(deezerConnect, this).execute(request);
            }

        }

        @Override
        public final void onUnparsedResult(final String requestResponse, final Object requestId) {
            notifyRequestException(ErrorType.PARSING_RESPONSE_FAILURE.toError(), requestId);

        }

        @Override
        public final void onException(final Exception exception, final Object requestId) {
            notifyRequestException(exception, requestId);
        }
    }

}

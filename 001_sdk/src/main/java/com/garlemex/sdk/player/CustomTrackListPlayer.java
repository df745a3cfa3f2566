package com.garlemex.sdk.player;

import android.app.Application;
import android.os.Bundle;

import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.OAuthException;
import com.garlemex.sdk.network.request.event.RequestListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This class is in charge of playing an array of tracks.
 * It launches the start track of the list and when it has finished, switches to the next one,
 * until the list is finished.
 * </p>
 * To use it, instantiate it with a valid access token and play a track list by calling
 * {@link #playTrackList(List)}.
 */
public class CustomTrackListPlayer extends AbstractTrackListPlayer {

    /**
     * Instantiates a new track list player.
     *
     * @param appContext
     *            the application context.
     * @param deezerConnect
     *            the {@link DeezerConnect} instance associated with a valid access token for the user,
     *            required to make API requests.
     * @param connectionChecker
     *            the connection checker
     * @throws TooManyPlayersExceptions
     *             exception thrown when you have too instances of the {@link AbstractTrackListPlayer} running.
     * @throws OAuthException
     *             the OAuth exception
     * @throws DeezerError
     *             the deezer error
     */
    public CustomTrackListPlayer(Application appContext, DeezerConnect deezerConnect,
            NetworkStateChecker connectionChecker) throws TooManyPlayersExceptions, OAuthException,
            DeezerError {
        super(appContext, deezerConnect, connectionChecker);
    }

    /**
     * Starts playing on  the given track list.
     *
     * @param trackIds
     *            a list containing the ids of the tracks this player should play.
     */
    public void playTrackList(List<String> trackIds) {
        playTrackList(trackIds, 0);
    }

    /**
     * Starts playing on  the given track list, from a specified track.
     *
     * @param trackIds
     *            a list containing the ids of the tracks this player should play.
     * @param startIndex
     *            the index of the track in the track list from which the player should start to play. 
     */
    public void playTrackList(List<String> trackIds, int startIndex) {
        // Stored before fetching, because the batch listener reads it when the results arrive.
        this.startIndex = startIndex;
        PlayerState playerState = this.player.getPlayerState();
        switch (playerState) {
            case RELEASED:
                // A released player cannot be reused; a new instance is required.
                throw new IllegalStateException("CustomTrackListPlayer has been released. "
                        + "Create a new player to play a Album");
            // Every other listed state refetches, even when the same list is already playing.
            // States not listed here do nothing.
            case PAUSED:
            case PLAYING:
            case WAITING_FOR_DATA:
            case INITIALIZING:
            case READY:
            case STOPPED:
            case STARTED:
            case PLAYBACK_COMPLETED:
                this.fetchTrackList(trackIds);
                break;
        }
    }

    /**
     * Retrieves an array containing all the tracks given in the list.
     * 
     * @param ids
     *            the ids of the tracks which need to be retrieved.
     */
    private void fetchTrackList(List<String> ids) {
        
        // freeze the player
        this.player.stop();
        // Cleared before the request so the new batch results never mix with the previous list.
        this.tracks.clear();
        
        JSONObject requestParams = new JSONObject();
        try {
            // One parameter object carrying the imei is shared by every sub-request. If it cannot
            // be built, an error is reported and nothing is requested.
            requestParams.put("imei", this.deezerConnect.getImei());
        } catch (JSONException e) {
            this.notifyRequestException(e, null);
            return;
        }
        
        JSONArray params = new JSONArray();
        for (String trackId : ids) {
            JSONObject p = new JSONObject();
            try {
                // Each id becomes one sub-request path, so id "42" gives "track/42"; Locale.US
                // keeps the formatting independent of the device locale.
                p.put("relative_url", String.format(Locale.US, "track/%s", trackId));
                p.put("params", requestParams);
            } catch (JSONException e) {
                // Should never happen
            }
            // Added even if a put failed, so the batch keeps one entry per id.
            params.put(p);
        }
        
        Bundle batchParams = new Bundle(1);
        // The whole list is sent as one JSON array string under "methods" in a single "batch"
        // request.
        batchParams.putString("methods", params.toString());
        
        DeezerRequest request = new DeezerRequest("batch", batchParams);
        AsyncDeezerTask batchTask = new AsyncDeezerTask(this.deezerConnect, new BatchResultListener());
        batchTask.execute(request);
    }    
    

    /**
     * The RequestListener for the batch request fetching the tracks.
     * 
     * This listener is called when the batch request completes.
     */
    private final class BatchResultListener implements RequestListener {
        @Override
        public void onComplete(final String response, final Object requestId) {
            JSONArray methods = null;
            
            try {
                JSONTokener tokener = new JSONTokener(response);
                // The response must be a JSON object holding a "batch_result" array. If the array
                // is missing, an error is reported and nothing plays.
                JSONObject json = (JSONObject) tokener.nextValue();
                methods = json.getJSONArray("batch_result");
            } catch (JSONException e) {
                notifyRequestException(e, requestId);
                return;
            }
            
            int nbTracks = methods.length();
            // The start index moves back by each dropped entry before it, so it still names the
            // requested track.
            int start = startIndex;
            for (int i = 0; i < nbTracks; i++) {
                try {
                    JSONObject method = methods.getJSONObject(i);
                    // Only entries typed "track" are kept, so failed lookups are dropped and the
                    // resulting indexes can be shorter than, and shifted from, the id list.
                    if ("track".equals(method.optString("type"))) {
                        Track t = new Track(method);
                        tracks.add(t);
                    } else if (i < startIndex) {
                        start--;
                    }
                } catch (JSONException e) {
                    // Should not happen
                    continue;
                }
            }
            
            // A startIndex past the fetched tracks falls back to 0; for example, startIndex 5 with
            // 3 tracks plays the first track.
            if (tracks.size() > start) {
                currentTrackIndex = start;
            } else {
                currentTrackIndex = 0;
            }
            // An empty result leaves the player stopped without reporting an error.
            if (!tracks.isEmpty()) {
                playCurrentTrack();
            }
        }
        
        @Override
        public void onException(final Exception exception, final Object requestId) {
            notifyRequestException(exception, requestId);
        }
    };
}

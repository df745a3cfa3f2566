/*
 * Shares the setup and delegation code of player wrappers: the constructor checks its three
 * arguments and builds the underlying Player through DefaultPlayerFactory, and each overridden
 * PlayerWrapper method passes its call straight to that Player. Subclasses start a track through
 * playTrack, which loads the track into the Player. Only when the Player then reports INITIALIZING
 * or READY does playTrack notify the wrapper's own PlayerWrapperListeners, record the current
 * track and start playback. The notify methods send track-end and request-failure events to the
 * same listener list, and notifyTrackEnded passes the track last recorded by playTrack.
 */
package com.garlemex.sdk.player;

import android.app.Application;

import com.garlemex.sdk.model.PlayableEntity;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.OAuthException;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.event.PlayerWrapperListener;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements boilerplate code shared by all implementations of {@link PlayerWrapper}.
 */
public abstract class AbstractPlayerWrapper implements PlayerWrapper {

    /**
	 * All of the PlayerWrapperListeners for this player.
	 */
    protected final List<PlayerWrapperListener> listeners = new ArrayList<PlayerWrapperListener>();

    /**
     * The configured Player on which to play tracks.
     */
    protected final Player                      player;

    /**
     * {@link DeezerConnect} object to interact with the Deezer API.
     */
    protected final DeezerConnect deezerConnect;

    /**
     * The current played track
     */
    private PlayableEntity      currentTrack;

    /**
     * Creates a player wrapper.
     * @param application The current application.
     * @param deezerConnect The current {@link DeezerConnect}.
     * @param networkStateChecker A legal NetworkStateChecker.
     */
    public AbstractPlayerWrapper(final Application application, final DeezerConnect deezerConnect, final NetworkStateChecker networkStateChecker)
        throws TooManyPlayersExceptions, OAuthException, DeezerError {
        // Each of the three arguments is checked before anything is built, so a null argument
        // fails with InvalidParameterException and no Player is created.
        if (application == null) {
            throw new InvalidParameterException("AlbumPlayer must have a non null application.");
        }

        if (deezerConnect == null) {
            throw new InvalidParameterException("AlbumPlayer must have a non null DeezerConnectInterface.");
        }

        if (networkStateChecker == null) {
            throw new InvalidParameterException("AlbumPlayer must have a non null networkStateChecker.");
        }

        this.deezerConnect = deezerConnect;

        // The player is created last, once every argument has passed its check; the factory step
        // is the only call in this constructor that can raise the declared
        // TooManyPlayersExceptions, OAuthException or DeezerError.
        player = new DefaultPlayerFactory(application, deezerConnect, networkStateChecker).createPlayer();
    }

    /**
     * Null listeners are dropped, but the same listener may be added more than once and then
     * receives every event once per registration.
     */
    public void addPlayerListener(final PlayerWrapperListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Removes only the first registration of the listener; a listener that was never added, or
     * null, leaves the list unchanged.
     */
    public final void removePlayerListener(final PlayerWrapperListener listener) {
        listeners.remove(listener);
    }

    /**
     * Send a load and start play order to the player
     * 
     * @param trackToPlay track to play
     */
    protected final void playTrack(final PlayableEntity trackToPlay) {
        // Stopping first ends any track still playing before the Player is initialised with the
        // new source.
        player.stop();
        final String stream = trackToPlay.getStreamToken();
        final String preview = trackToPlay.getPreviewUrl();
        // A stream token that is null or the literal string "false" falls back to the track's
        // preview URL; for example, a token of "false" with a preview URL loads the preview, while
        // any other token is used as is.
        if (stream != null && !"false".equals(stream)) {
            player.init(trackToPlay.getId(), stream);
        } else {
            player.init(trackToPlay.getId(), preview);
        }

        // Listeners are told and playback starts only when init left the Player in INITIALIZING or
        // READY; otherwise the method returns without notifying anyone, and currentTrack still
        // holds the previous track.
        if (getPlayerState() == PlayerState.INITIALIZING || getPlayerState() == PlayerState.READY) {
            final PlayableEntity track = trackToPlay;
            // The listener list is iterated directly, so a listener that adds or removes listeners
            // inside its callback makes the loop throw ConcurrentModificationException; the notify
            // methods below share this rule.
            for (final PlayerWrapperListener listener : listeners) {
                listener.onPlayTrack(track);
            }
            // currentTrack is set before play starts, so a later notifyTrackEnded reports this
            // track.
            this.currentTrack = trackToPlay;
            player.play();
        }
    }

    /**
     * The caller runs the request itself; nothing reads the added requests.
     *
     * @param request the request
     */
    protected final void addRequest(final DeezerRequest request) {
    }

    /**
     * Reports the track last started through playTrack, or null if no track has yet passed the
     * state check there.
     */
    protected final void notifyTrackEnded() {
        for (final PlayerWrapperListener listener : listeners) {
            listener.onTrackEnded(currentTrack);
        }
    }

    protected final void notifyAllTracksEnded() {
        for (final PlayerWrapperListener listener : listeners) {
            listener.onAllTracksEnded();
        }
    }

    /**
     * requestId is handed to every listener unchanged, so listeners can match the failure to the
     * request they issued.
     */
    protected final void notifyRequestException(final Exception exception, final Object requestId) {
        for (final PlayerWrapperListener listener : listeners) {
            listener.onRequestException(exception, requestId);
        }
    }

    /**
     * playTrack reads this right after init to decide whether to announce and play the track.
     */
    @Override
    public final PlayerState getPlayerState() {
        return player.getPlayerState();
    }

    @Override
    public final void setPlayerProgressInterval(final long intervalMs) {
        player.setPlayerProgressInterval(intervalMs);
    }

    @Override
    public final void addOnPlayerProgressListener(final OnPlayerProgressListener onPlayerProgressListener) {
        player.addOnPlayerProgressListener(onPlayerProgressListener);
    }

    @Override
    public final void removeOnPlayerProgressListener(final OnPlayerProgressListener onPlayerProgressListener) {
        player.removeOnPlayerProgressListener(onPlayerProgressListener);
    }

    @Override
    public final void addOnPlayerStateChangeListener(final OnPlayerStateChangeListener onPlayerStateChangeListener) {
        player.addOnPlayerStateChangeListener(onPlayerStateChangeListener);
    }

    @Override
    public final void removeOnPlayerStateChangeListener(final OnPlayerStateChangeListener onPlayerStateChangeListener) {
        player.removeOnPlayerStateChangeListener(onPlayerStateChangeListener);
    }

    @Override
    public final void addOnPlayerErrorListener(final OnPlayerErrorListener onPlayerErrorListener) {
        player.addOnPlayerErrorListener(onPlayerErrorListener);
    }

    @Override
    public final void removeOnPlayerErrorListener(final OnPlayerErrorListener onPlayerErrorListener) {
        player.removeOnPlayerErrorListener(onPlayerErrorListener);
    }

    @Override
    public final void addOnBufferProgressListener(final OnBufferProgressListener onBufferProgressListener) {
        player.addOnBufferProgressListener(onBufferProgressListener);
    }

    @Override
    public final void removeOnBufferProgressListener(final OnBufferProgressListener onBufferProgressListener) {
        player.removeOnBufferProgressListener(onBufferProgressListener);
    }

    @Override
    public final void addOnBufferStateChangeListener(final OnBufferStateChangeListener onBufferStateChangeListener) {
        player.addOnBufferStateChangeListener(onBufferStateChangeListener);
    }

    @Override
    public final void removeOnBufferStateChangeListener(final OnBufferStateChangeListener onBufferStateChangeListener) {
        player.removeOnBufferStateChangeListener(onBufferStateChangeListener);
    }

    @Override
    public final void addOnBufferErrorListener(final OnBufferErrorListener onBufferErrorListener) {
        player.addOnBufferErrorListener(onBufferErrorListener);
    }

    @Override
    public final void removeOnBufferErrorListener(final OnBufferErrorListener onBufferErrorListener) {
        player.removeOnBufferErrorListener(onBufferErrorListener);
    }

    /**
     * play, seek, isAllowedToSeek and getAudioSessionId are not final, so subclasses may override
     * them; every other delegating method here is final.
     */
    @Override
    public void play() {
        player.play();
    };

    @Override
    public void seek(final long position) {
        player.seek(position);
    };

    @Override
    public final void pause() {
        player.pause();
    }

    @Override
    public final void stop() {
        player.stop();
    }

    @Override
    public final long getTrackDuration() {
        return player.getTrackDuration();
    }

    @Override
    public final long getPosition() {
        return player.getPosition();
    }

    /**
     * Only the Player is released; the wrapper's listener list and current track are left as they
     * are.
     */
    @Override
    public final void release() {
        player.release();
    };

    @Override
    public boolean isAllowedToSeek() {
        return player.isAllowedToSeek();
    }

    @Override
    public final boolean setStereoVolume(final float leftVolume, final float rightVolume) {
        return player.setStereoVolume(leftVolume, rightVolume);
    }

    @Override
    public int getAudioSessionId() {
        return player.getAudioSessionId();
    };
}

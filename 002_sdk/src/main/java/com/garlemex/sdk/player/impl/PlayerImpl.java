package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.OAuthException;
import com.garlemex.sdk.live.LiveManager;
import com.garlemex.sdk.live.event.LiveEventListener;
import com.garlemex.sdk.log.LogRecord;
import com.garlemex.sdk.log.LogRecorder;
import com.garlemex.sdk.player.InvalidStreamTokenException;
import com.garlemex.sdk.player.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.player.StreamLimitationException;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.event.RealPlayerListener;
import com.garlemex.sdk.player.impl.state.AbstractState;
import com.garlemex.sdk.player.impl.state.State;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.InvalidParameterException;

import org.apache.http.client.ClientProtocolException;

/**
 * A state machine: every public control is delegated to the current state, and buffer and real
 * player events move it between WAITING_FOR_DATA, PLAYING, PAUSED and PLAYBACK_COMPLETED.
 */
public final class PlayerImpl extends BasePlayer {
    /** The state this player is currently in */
    private State currentState = null;
    /** The real player implementation this player will use to render the stream data. */
    private RealPlayer realPlayer = null;
    /** Current position in ms */
    private long position;

    /**
     * The Encapsulation of buffer logic.
     */
    private BufferManager bufferManager = null;
    /**
     * The factory creating the {@link BufferManager}.
     */
    private BufferManagerFactory bufferManagerFactory = null;
    /**
     * The listener on buffer events
     */
    private BufferEventListener bufferListener = new BufferEventListener();
    /** 
     * The current buffer progression
     */
    private double bufferProgress = 0;
    /**
     * The parser for the stream url.
     */
    private StreamSource urlDecoder = null;
    /**
     * The webservice called to monitor the current stream.
     */
    private LiveManager livePolicy = null;
    /**
     * The listener on the LivePolicyListener events
     */
    @SuppressWarnings("synthetic-access")
    private LiveEventListener liveListener = new LivePolicyListener();

    /**
     * The factory used to build HTTP request headers.
     */
    private HeaderBuilder headerFactory;
    /**
     * The send used to send statistics about the user listening patterns.
     */
    private LogRecorder logSender = null;
    /**
     * The id of the current stream.
     */
    private String liveId;
    /**
     * The id of the current track.
     */
    private String trackId;
    /**
     * The object holding informations to send to the log server.
     */
    private LogRecord listeningTime = null;
    /**
     * Tell if the user is allowed to seek during the playback.
     */
    private boolean allowedToSeek = false;

    /**
     * 
     * @param realPlayer The compoment that will effectively render or display the stream data.
     * @param urlDecoder The parser for the {@link RealPlayer}.
     * @param bufferManagerFactory The {@link BufferManager} factory for the {@link RealPlayer}.
     * @param headerFactory the {@link HeaderBuilder} used to custom the HTTP requests sent for reading a stream.
     * @param livePolicy The webservice called to monitor the current stream.
     * @param logSender Send used to send statistics about the user listening patterns.
     * @param liveId The id of the current stream (can be null).
     * @param trackId The id of the current track.
     */
    public PlayerImpl(RealPlayer realPlayer, StreamSource urlDecoder, BufferManagerFactory bufferManagerFactory, HeaderBuilder headerFactory, LiveManager livePolicy, LogRecorder logSender, String liveId, String trackId) {
        if (realPlayer == null) {
            throw new InvalidParameterException("PlayerImpl must have a non null realplayer.");
        }
        if (urlDecoder == null) {
            throw new InvalidParameterException("PlayerImpl must have a non null urlDecoder.");
        }
        if (bufferManagerFactory == null) {
            throw new InvalidParameterException("PlayerImpl must have a non null bufferManagerFactory.");
        }
        if (headerFactory == null) {
            throw new InvalidParameterException("PlayerImpl must have a non null headerFactory.");
        }
        // A live policy is only required, and only kept and started, when a live id is given; with
        // a null live id it is ignored.
        if (livePolicy == null && liveId != null) {
            throw new InvalidParameterException("PlayerImpl must have a non null LivePolicy.");
        }
        if (logSender == null) {
            throw new InvalidParameterException("PlayerImpl must have a non null LogSender.");
        }

        this.liveId = liveId;
        this.trackId = trackId;
        this.realPlayer = realPlayer;
        // The real player listener is registered before the first state is set, so real player
        // events are routed through this instance's state machine from the start.
        this.realPlayer.setRealPlayerListener(new RealPlayerEventListener());
        this.urlDecoder = urlDecoder;
        this.bufferManagerFactory = bufferManagerFactory;
        this.headerFactory = headerFactory;
        if (liveId != null) {
            this.livePolicy = livePolicy;
            this.livePolicy.addListener(liveListener);
            this.livePolicy.start();
        }
        this.logSender = logSender;
        this.logSender.start();

        // The player starts in STARTED, which only accepts init and stop.
        setState(new StartedState());
    }

    @Override
    public final PlayerState getPlayerState() {
        return currentState.getPlayerState();
    }

    @Override
    public final void setPlayerProgressInterval(long millis) {
        realPlayer.setPlayerProgressInterval(millis);
    }

    @Override
    public final boolean isAllowedToSeek() {
        return allowedToSeek;
    }

    @Override
    public final void init(long startPosition, String streamToken) {
        // Every failure from init is reported as a player error; the other controls only catch
        // IllegalStateException from a transition the current state rejects.
        try {
            currentState.init(startPosition, streamToken);
        } catch (Exception e) {
            notifyPlayerError(e, position);
        }
    }

    @Override
    public final void play() {
        // A transition the current state rejects is reported as a player error rather than thrown
        // to the caller.
        try {
            currentState.play();
        } catch (IllegalStateException e) {
            notifyPlayerError(e, position);
        }
    }

    @Override
    public final void seek(long p) {
        if (!allowedToSeek) {
            // seek is not allowed
            return;
        }
        
        long newPostion = p;
        // if the seek position is negative
        if (newPostion < 0) {
            // rewind to the start of the track
            newPostion = 0;
        }
        
        // Check that you can seek to this point
        double seekPercent = 100 * ((double) newPostion) / ((double) getTrackDuration());
        // Seeking is clamped to stay 6 percent behind the buffered data. For example, with a
        // 200000 ms track buffered to 50 percent, a request for 150000 (75 percent) passes the 44
        // percent limit and becomes floor(200000 * 44 / 100) = 88000, while a request for 80000
        // (40 percent) is kept as is.
        if (seekPercent >= (bufferProgress - 6.0)) {
            // A fully buffered track lets a seek past the limit land exactly on the end, which the
            // next playback-state update treats as completion.
            if (bufferProgress == 100) {
                newPostion = getTrackDuration();  // seek to the end of the buffered data
            } else {
                long limit = (long) Math.floor(((double) getTrackDuration() * (bufferProgress - 6.0)) / 100d);
                // stay 6 percent behind the buffered data, but never before the start of the track
                newPostion = Math.max(limit, 0L);
            }
        }
        
        // update the position of the player with the position that will really be used to seek.
        updatePosition(newPostion, false);
        // The playback state is refreshed before the current state is saved below, so a seek into
        // unbuffered data leaves the player in WAITING_FOR_DATA, and playback is not resumed by
        // this method.
        updatePlaybackState();
        notifyPlayerProgress(newPostion);

        // Seek
        PlayerState saved = getPlayerState();
        // The real player is paused around the seek and only resumed if it was playing and enough
        // data is buffered at the new position; otherwise it stays paused.
        pause();
        realPlayer.seek(newPostion);
        if (saved == PlayerState.PLAYING) {
            if (hasEnoughBuffer()) {
                play();
            }
        }
    }

    @Override
    public final void pause() {
        try {
            currentState.pause();
        } catch (IllegalStateException e) {
            notifyPlayerError(e, position);
        }
    }

    @Override
    public final void stop() {
        try {
            currentState.stop();
        } catch (IllegalStateException e) {
            notifyPlayerError(e, position);
        }
    }

    @Override
    public final void release() {
        try {
            currentState.release();
        } catch (IllegalStateException e) {
            notifyPlayerError(e, position);
        }
    }

    @Override
    public final long getTrackDuration() {
        return realPlayer.getTrackDuration();
    }

    @Override
    public final long getPosition() {
        // This returns the real player's own position, not the clamped position field used for the
        // buffer checks.
        return realPlayer.getPosition();
    }

    /**
     * Check is there is enough buffer for playing. <br />
     * The rule is :<br />
     * - If the buffer is complete, it's ok as long as the end of the track is not reached.<br />
     * - If the difference between buffer position and played position is at least 6 percent of the track,
     * it's ok. <br />
     * - Otherwise it's not ok and we'll wait for play until the
     * {@link BufferManager} notify error or that is has been complete.
     * 
     * @return true if there is enough buffer.
     */
    private boolean hasEnoughBuffer() {
        // Both sides are percentages of the track. For example, at 60000 ms of a 200000 ms track
        // (30 percent), a buffer at 36 percent is enough and one at 35 percent is not.
        final double currentProgress = 100 * ((double) position) / ((double) getTrackDuration());
        if (bufferProgress == 100) {
            // Complete
            return currentProgress < 100;
        } else if ((bufferProgress - currentProgress) >= 6.0) {
            // Enough for at least 6 percent of the track
            return true;
        } else {
            return false;
        }
    }

    /**
     * Update the buffer progress.
     * @param newProgress the new buffer progress.
     */
    private void updateBufferProgress(double newProgress) {
        // Buffer progress may only grow, except for an explicit reset to 0, which stopping and
        // initialization rely on. A backward value throws IllegalStateException before any field
        // changes; out-of-range values are then clamped to [0; 100].
        if (newProgress != 0 && newProgress < this.bufferProgress) {
            // The progress of the buffer don't go backward
            throw new IllegalStateException("Buffer progress can't go backward.");
        }
        this.bufferProgress = newProgress;
        if (newProgress < 0) {
            this.bufferProgress = 0;
        } else if (newProgress > 100) {
            this.bufferProgress = 100;
        }
    }

    /**
     * Update the player position. if newPosition is outside the interval [0; trackDuration], then the current position
     * will be set to the closest limit. <br />
     * For instance if trackDuration = 180000, and newPosition = 182740, then the real position will be 180000.<br />
     * If trackDuration = 180000 and newPosition = -340, then the real position will be 0.<br />
     * If trackDuration = 180000 and newPosition = 120000, then the real position will be 120000.<br />
     * @param newPosition The new position.
     * @param sendLog If true, the method will take the last change in player position and send statistics to the log server.
     */
    private void updatePosition(long newPosition, boolean sendLog) {
        long oldPosition = position;
        position = newPosition;
        // If the position is too low or too high
        if (newPosition < 0) {
            // Set the position to the start of the track
            position = 0;
        } else if (newPosition > getTrackDuration()) {
            // Set the position to the end of the track
            position = getTrackDuration();
        }

        if (sendLog && listeningTime != null) {
            // Listening time accumulates the distance between successive progress reports. Once
            // more than 30000 ms have been counted the record is sent and cleared, so nothing more
            // is logged until the next initialization creates a new record.
            long deltaT = position - oldPosition;
            listeningTime.addListeningTime(deltaT);
            // the record is sent once more than 30 seconds have been listened
            if (listeningTime != null && listeningTime.getListeningTime() > 30000L) {
                logSender.send(listeningTime);
                listeningTime = null;
            }
        }
    }

    /**
     * Update the subState of the WORK state based on the differences between the buffer progress and the player
     * progress. The states are in a given order.
     * <ul>
     * <li>WORK</li>
     * <ul>
     * <li>PlaybackCompleted</li>
     * <li>WaitingForData</li>
     * <li>Paused</li>
     * <li>Playing</li>
     * </ul>
     * <li>Stopped</li>
     * <li>Initializing</li>
     * </ul>
     */
    private void updatePlaybackState() {
        // A stopped player only leaves STOPPED through init, so buffer and progress events
        // arriving afterwards must not move it.
        if (this.currentState.getPlayerState() == PlayerState.STOPPED) {
            // player is stopped manage by the public methods
            return;
        }
        
        // The position > 0 test keeps a track whose duration is still 0 from being treated as
        // completed at position 0.
        if (position > 0 && position == getTrackDuration()) {
            try {
                currentState.complete();
            } catch (IllegalStateException e) {
                notifyPlayerError(e, position);
            }
        } else if (!hasEnoughBuffer()) {
            try {
                currentState.waitForData();
            } catch (IllegalStateException e) {
                notifyPlayerError(e, position);
            }
        } else {
            try {
                currentState.dataAvailable();
            } catch (IllegalStateException e) {
                notifyPlayerError(e, position);
            }
        }
    }

    /**
     * Set the current state, notify the state change and enter the new state.
     * 
     * @param newState the new state.
     */
    private void setState(State newState) {
        if(newState == null){
            throw new IllegalStateException("The Player can't have a null state.");
        }
        // Initialize new State
        this.currentState = newState;
        // Listeners are told of the new state before its enter() side effects run.
        notifyPlayerStateChange(this.currentState.getPlayerState(), position);
        this.currentState.enter();
    }

    /**
     * Handle any error that are not treated by position interval or player error.
     * @param e the exception.
     */
    private void handleError(Exception e) {
        notifyPlayerError(e, position);
        // Errors during initialization reach InitializingState.stop(), which moves to STOPPED and
        // resets position and buffer.
        stop();
    }

    /**
     * Handle any error that occurred during buffering.
     * @param e the exception.
     */
    private void handleBufferError(Exception e) {
        // this error can't be handled, stop everything
        notifyBufferError(e, bufferProgress);
        stop();
    }

    /**
     * Class modeling the listener of buffer events.
     * 
     */
    private final class BufferEventListener implements OnBufferErrorListener, OnBufferProgressListener,
            OnBufferStateChangeListener {
        public BufferEventListener() {
        }

        @Override
        public final void onBufferStateChange(BufferState newState, double progress) {
            // When the BufferManager has a state change
            updateBufferProgress(progress);
            notifyBufferStateChange(newState, bufferProgress);
            updatePlaybackState();
        }

        @Override
        public final void onBufferProgress(double progress) {
            // update the Buffer progress
            if (progress > 0) {
                // When we know the download size, we set it to the real player
                realPlayer.setTrackLength(bufferManager.getTrackLength());
            }
            updateBufferProgress(progress);
            notifyBufferProgress(bufferProgress);
            updatePlaybackState();
        }

        @Override
        public final void onBufferError(Exception e, double progress) {
            // A buffer error ends playback: progress is recorded, listeners are notified, and the
            // player stops.
            updateBufferProgress(progress);
            notifyBufferError(e, bufferProgress);
            // this error can't be handled, stop everything
            stop();
        }
    }

    /**
     * Class modeling the listener of LivePolicy
     * 
     */
    private final class LivePolicyListener implements LiveEventListener {

        public LivePolicyListener() {
        }

        @Override
        public final void onStreamLimitation() {
            PlayerImpl.this.notifyPlayerError(new StreamLimitationException(), position);
            PlayerImpl.this.stop();
        }

        @Override
        public final void onAuthenticationError() {
            PlayerImpl.this.notifyPlayerError(new OAuthException(), position);
            // Stopping first is required because release() is only accepted from the STOPPED
            // state; in other states it would be reported as a player error.
            PlayerImpl.this.stop();
            PlayerImpl.this.release();
        }
    }

    /**
     * Class modeling the listener of the real player events.
     * 
     */
    private final class RealPlayerEventListener implements RealPlayerListener {

        public RealPlayerEventListener() {
        }

        @Override
        public final void onRealPlayerError(Exception e, long playerPosition) {
            // The reported position is stored before notifying, so the error carries a position
            // clamped to the track.
            updatePosition(playerPosition, false);
            notifyPlayerError(e, position);
            // this error can't be handled, stop everything
            stop();
        }

        @Override
        public final void onRealPlayerProgressUpdate(long playerPosition) {
            // Regular progress reports are the only updates with sendLog true, so they alone drive
            // the listening-time log.
            updatePosition(playerPosition, true);
            notifyPlayerProgress(position);
            updatePlaybackState();
        }
    }

    /*
     * State Used to build the player
     */

    /**
     * Class modeling the state after the player is created.
     * 
     */
    private final class StartedState extends AbstractState {

        public StartedState() {
            super(PlayerState.STARTED);
        }

        @Override
        public final void enter() {
            // nothing to do
        }

        @Override
        public final void init(long pStartPosition, String pStreamToken) {
            setState(new InitializingState(pStartPosition, pStreamToken));
        }

        @Override
        public final void stop() {
            setState(new StoppedState());
        }
    }

    /**
     * Class modeling the state after a successful initialization.
     * 
     */
    private final class ReadyState extends AbstractState {

        public ReadyState() {
            super(PlayerState.READY);
        }

        @Override
        public final void enter() {
            // nothing to do
        }

        @Override
        public final void play() {
            if (hasEnoughBuffer()) {
                // We directly tries to play if there is enough buffer
                setState(new PlayingState());
            } else {
                setState(new WaitingForDataState());
            }
        }

        @Override
        public final void stop() {
            setState(new StoppedState());
        }

        @Override
        public final void dataAvailable() {
            // nothing to do
        }

        @Override
        public final void waitForData() {
            // nothing to do
        }
    }

    /**
     * Class modeling the state when the player is playing the stream.
     * 
     */
    private final class PlayingState extends AbstractState {

        public PlayingState() {
            super(PlayerState.PLAYING);
        }

        @Override
        public final void enter() {
            // The track length is pushed again on every entry into PLAYING, in case it changed
            // while buffering.
            realPlayer.setTrackLength(bufferManager.getTrackLength());
            realPlayer.play();
        }

        @Override
        public final void pause() {
            setState(new PausedState());
        }

        @Override
        public final void complete() {
            setState(new PlaybackCompletedState());
        }

        @Override
        public final void waitForData() {
            setState(new WaitingForDataState());
        }

        @Override
        public final void stop() {
            setState(new StoppedState());
        }

        @Override
        public final void dataAvailable() {
            // nothing to do
        }

        @Override
        public final void play() {
            // ignore
        }
    }

    /**
     * Class modeling the state when the player is paused.
     * 
     */
    private final class PausedState extends AbstractState {

        public PausedState() {
            super(PlayerState.PAUSED);
        }

        @Override
        public final void enter() {
            realPlayer.pause();
        }

        @Override
        public final void play() {
            if (hasEnoughBuffer()) {
                // We directly tries to play if there is enough buffer
                setState(new PlayingState());
            } else {
                setState(new WaitingForDataState());
            }
        }

        @Override
        public final void pause() {
            // nothing to do
        }

        @Override
        public final void stop() {
            setState(new StoppedState());
        }

        @Override
        public final void dataAvailable() {
            // nothing to do
        }

        @Override
        public final void waitForData() {
            // nothing to do
        }
    }

    /**
     * Class modeling the state when the player is completed.
     * 
     */
    private final class PlaybackCompletedState extends AbstractState {

        public PlaybackCompletedState() {
            super(PlayerState.PLAYBACK_COMPLETED);
        }

        @Override
        public final void enter() {
            realPlayer.pause();
        }

        @Override
        public final void play() {
            // rewind at the start of the track
            seek(0);
            setState(new PlayingState());
        }

        @Override
        public final void pause() {
            // nothing to do
        }

        @Override
        public final void stop() {
            setState(new StoppedState());
        }

        @Override
        public final void complete() {
            // nothing to do
        }

        @Override
        public final void dataAvailable() {
            // nothing to do
        }

        @Override
        public final void waitForData() {
            // nothing to do
        }
    }

    /**
     * Class modeling the state when the player is waiting for more data.
     * 
     */
    private final class WaitingForDataState extends AbstractState {

        public WaitingForDataState() {
            super(PlayerState.WAITING_FOR_DATA);
        }

        @Override
        public final void enter() {
            realPlayer.pause();
        }

        @Override
        public final void pause() {
            setState(new PausedState());
        }

        @Override
        public final void dataAvailable() {
            setState(new PlayingState());
        }

        @Override
        public final void stop() {
            setState(new StoppedState());
        }

        @Override
        public final void waitForData() {
            // ignore
        }

    }

    /**
     * Class modeling the state when the player is stopped.
     * 
     */
    private final class StoppedState extends AbstractState {

        public StoppedState() {
            super(PlayerState.STOPPED);
        }

        @Override
        public final void enter() {
            realPlayer.stop();
            // The buffer manager is null when the player is stopped before any initialization.
            if (bufferManager != null) {
                bufferManager.stopBuffering();
            }

            // Position and buffer progress both return to 0, which the next initialization
            // expects.
            updatePosition(0, false);
            updateBufferProgress(0);
        }

        @Override
        public final void init(long pStartPosition, String pStreamToken) {
            setState(new InitializingState(pStartPosition, pStreamToken));
        }

        @Override
        public final void stop() {
            // nothing to do
        }

        @Override
        public final void waitForData() {
            // nothing to do
        }

        @Override
        public final void dataAvailable() {
            // nothing to do
        }

        @Override
        public final void release() {
            setState(new ReleasedState());
        }
    }

    /**
     * Class modeling the state when the player is initializing.
     * 
     */
    private final class InitializingState extends AbstractState {

        /**
         * The token of the track to play.
         */
        private String streamToken = null;

        /**
         * The start position requested for the playback.
         */
        private long startPosition = -1;

        /**
         * The state used to initialize the player.
         * 
         * @param pStartPosition The start position requested for the playback.
         * @param pStreamToken The token of the track to play.
         * 
         */
        public InitializingState(final long pStartPosition, final String pStreamToken) {
            super(PlayerState.INITIALIZING);
            startPosition = pStartPosition;
            streamToken = pStreamToken;
        }

        @Override
        public final void enter() {
            
            /* Decode streamToken */
            String url;
            byte[] headerOptions;
            try {

                if (PlayerImpl.this.livePolicy != null) {
                    // Notify livePolicy of starting a track
                    PlayerImpl.this.livePolicy.sendPlay(startPosition);
                }
                /* decode streamToken */
                PlayerImpl.this.urlDecoder.decodeStreamToken(streamToken, liveId != null ? liveId : trackId, realPlayer.getId());

                url = PlayerImpl.this.urlDecoder.getUrl(realPlayer.getId());

                PlayerImpl.this.realPlayer.init(startPosition);
                // Seeking is only allowed for streams decoded in MOD mode; seek() silently ignores
                // requests otherwise.
                allowedToSeek = (PlayerImpl.this.urlDecoder.getStreamMode(realPlayer.getId()) == StreamSource.StreamMode.MOD);

                // Create header for buffer manager to send with http request
                headerOptions = headerFactory.buildHeader(startPosition, streamToken);
            } catch (InvalidStreamTokenException isTokenEx) {
                handleError(isTokenEx);
                return;
            } catch (IllegalStateException iStateEx) {
                handleError(iStateEx);
                return;
            } catch (RuntimeException runtimeEx) {
                handleError(runtimeEx);
                return;
            } catch (NotAllowedToPlayThatSongException forbiddendSongIsForbidden) {
                handleError(forbiddendSongIsForbidden);
                return;
            } catch (HeaderCreationException e) {
                handleError(e);
                return;
            }

            /* Start Player */
            try {
                // The previous buffer manager is detached so that its late events can no longer
                // change this player's buffer progress or state.
                if (bufferManager != null) {
                    // unregister the player as listener
                    bufferManager.setOnBufferErrorListener(null);
                    bufferManager.setOnBufferProgressListener(null);
                    bufferManager.setOnBufferStateChangeListener(null);
                }
                bufferManager = bufferManagerFactory.createBufferManager(url, headerOptions);
                // register the player as listener
                bufferManager.setOnBufferErrorListener(bufferListener);
                bufferManager.setOnBufferProgressListener(bufferListener);
                bufferManager.setOnBufferStateChangeListener(bufferListener);
                
                listeningTime = new LogRecord(startPosition, urlDecoder.getStreamMode(realPlayer.getId()), urlDecoder.isPreviewUrl(realPlayer.getId()));
                
                // Progress is reset to 0 before buffering starts, because the new buffer reports
                // from 0 and progress otherwise may not go backward.
                updateBufferProgress(0);
                updatePosition(0, false);
                // READY is entered before buffering starts, so buffer events arriving meanwhile
                // hit READY, where dataAvailable and waitForData are ignored, and play() decides
                // later.
                setState(new ReadyState());
                bufferManager.startBuffering();
            } catch (ClientProtocolException httpException) {
                handleBufferError(httpException);
            } catch (URISyntaxException uriSyntaxException) {
                handleBufferError(uriSyntaxException);
            } catch (IOException ioException) {
                handleBufferError(ioException);
            }
        }

        @Override
        public final void stop() {
            setState(new StoppedState());
        }
    }

    /**
     * Class modeling the state when the {@link com.garlemex.sdk.player.impl.PlayerImpl} is released.
     * 
     */
    private final class ReleasedState extends AbstractState {

        public ReleasedState() {
            super(PlayerState.RELEASED);
        }

        @Override
        public final void enter() {
            // The real player is released first; pending log records are flushed last, after the
            // live policy is stopped.
            realPlayer.release();
            // Delete livePolicy
            if (PlayerImpl.this.livePolicy != null) {
                // Notify livePolicy of unplugging
                PlayerImpl.this.livePolicy.stop();
            }
            logSender.flush();
        }

        @Override
        public final void release() {
            // nothing to do
        }
    }

}

/*
 * Drives one native audio player through a state machine whose states are private inner classes,
 * each overriding the transitions it accepts. Public calls such as init, play, pause, stop and
 * release go to the current state, and any IllegalStateException they raise is reported through
 * notifyPlayerError rather than thrown. Three callback sources feed the machine: native position
 * updates, buffer stream events and live manager events. Each one updates position or
 * bufferPercent and then calls refreshState, which moves between PLAYING, WAITING_FOR_DATA and
 * PLAYBACK_COMPLETED. After construction, state changes only in setState, which runs the new
 * state's doNothing as its entry action, so entering a state is what pauses, plays, stops or
 * starts buffering.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.network.request.event.OAuthException;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.exception.InvalidStreamTokenException;
import com.garlemex.sdk.player.exception.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.player.exception.StreamLimitationException;

import java.io.IOException;
import java.net.URISyntaxException;

public final class DefaultPlayer extends AbstractPlayer {
	
	private Player				nativePlayer;
	private StreamDecoder					streamDecoder;
	private BufferManagerFactory						bufferManagerFactory;
	private BufferedStream				bufferStream;
	private final BufferListener		bufferListener			= new BufferListener();
	/**
	 * Buffered share of the stream in percent, kept within 0 to 100 by setBufferPercent and
	 * compared against position taken as a percentage of the track duration.
	 */
	private double						bufferPercent;
	/**
	 * Playback position in ms, clamped by setPosition to the range 0 to track duration; it is the
	 * value reported with errors and progress.
	 */
	private long						position;
	/**
	 * This first StoppedState is never entered through setState, so its entry action never runs;
	 * the constructor replaces it with StartedState.
	 */
	private AbstractPlayerState						state					= new StoppedState();
	/**
	 * Set during initialization and true only for a stream in MOD mode; seek does nothing while it
	 * is false.
	 */
	private boolean						seekable;
	private com.garlemex.sdk.network.live.LiveManager			liveManager;
	private final LiveListener	liveListener			= new LiveListener();
	private com.garlemex.sdk.log.LogQueue				logQueue;
	/**
	 * Listening statistics for the current track; null before the first init and after the record
	 * has been queued.
	 */
	private com.garlemex.sdk.log.LogRecord				logRecord;
	private final String				accessToken;
	private final String				radioToken;
	private final HeaderBuilder			headerBuilder;
	
	
	public DefaultPlayer(Player nativePlayer, StreamDecoder streamDecoder,
	         BufferManagerFactory bufferManagerFactory, HeaderBuilder headerBuilder,
	        com.garlemex.sdk.network.live.LiveManager liveManager, com.garlemex.sdk.log.LogQueue logQueue,
	        final String accessToken, final String radioToken) {
		this.accessToken = accessToken;
		this.radioToken = radioToken;
		this.nativePlayer = nativePlayer;
		this.nativePlayer.setNativePlayerListener(new NativePlayerListener());
		this.streamDecoder = streamDecoder;
		this.bufferManagerFactory = bufferManagerFactory;
		this.headerBuilder = headerBuilder;
		// The live manager is attached only with an access token. Otherwise the field stays
		// null, and every later use checks for null.
		if (accessToken != null) {
			this.liveManager = liveManager;
			this.liveManager.addListener(liveListener);
			this.liveManager.start();
		}
		this.logQueue = logQueue;
		// The log queue starts here in every case and is shut down only on entering ReleasedState.
		this.logQueue.start();
		// StartedState has an empty entry action, and only initialize and stop lead out of it.
		setState(new StartedState());
	}
	
	@Override
	public final PlayerState getPlayerState() {
		return state.getState();
	}
	
	@Override
	public final boolean setStereoVolume(float left, float right) {
		if (nativePlayer == null) {
			return false;
		}
		
		return nativePlayer.setStereoVolume(left, right);
	}
	
	@Override
	public final void setPlayerProgressInterval(long playerProgressInterval) {
		nativePlayer.setPlayerProgressInterval(playerProgressInterval);
	}
	
	@Override
	public final boolean isAllowedToSeek() {
		return seekable;
	}
	
	@Override
	public final void init(long trackId, String token) {
		try {
			// This catch takes any exception, while the other public calls catch only
			// IllegalStateException.
			state.initialize(trackId, token);
		} catch (Exception e) {
			notifyPlayerError(e, position);
		}
	}
	
	@Override
	public final void play() {
		try {
			state.play();
		} catch (IllegalStateException e) {
			notifyPlayerError(e, position);
		}
	}
	
	@Override
	public final void seek(long timeMS) {
		// We can not seek if it is not allowed.
		while (seekable) {
			// We can not seek in these states
			PlayerState currentState = getPlayerState();
			// The body runs at most once, because every path returns or breaks; seeking proceeds
			// only in states outside this list, such as PLAYING, PAUSED or WAITING_FOR_DATA.
			switch (currentState) {
			
			case INITIALIZING:
			case READY:
			case STOPPED:
			case RELEASED:
			case STARTED:
				return;
			
			default:
				break;
			}
			
			if (timeMS < 0) {
				timeMS = 0;
			}
			// The 6 point margin keeps a seek inside data already buffered. Example: duration
			// 200000 ms, bufferPercent 50 and timeMS 150000 give 75 percent, which is at least 44,
			// so the target becomes floor(44 * 200000 / 100) = 88000 ms.
			double wantedTimePercent = (100.0 * ((double) timeMS)) / getTrackDuration();
			
			// If we want to seek to unloaded position : move to the
			// limitation of loaded data
			if (wantedTimePercent >= bufferPercent - 6.0) {
				
				if (bufferPercent != 100.0) {
					long bufferTimeMS = (long) Math
					        .floor((bufferPercent - 6.0)
					                * getTrackDuration()
					                / 100.0);
					// With bufferPercent at 6 or below the limit is zero or negative, so the seek
					// is dropped.
					if (bufferTimeMS <= 0) {
						return;
					}
					timeMS = bufferTimeMS;
				} else {
					// Fully buffered: every point up to the end can be reached.
					timeMS = Math.min(timeMS, getTrackDuration());
				}
				
			}
			
			// updateStat is false, so the jump is not counted as listening time.
			setPosition(timeMS, false);
			
			// Refresh state which handle the PLAYING/WAITING_FOR_DATA state
			refreshState();
			// Ensure the newPosition is send even when no state change occurred
			notifyPlayerProgress(timeMS);
			
			// Pause the player while seeking
			pause();
			// pause() has already moved the state to PAUSED through the state machine before the
			// native player moves. Playback restarts only if it was playing before and the new
			// position still has the buffer margin.
			nativePlayer.seek(timeMS);
			
			// currentState was captured before refreshState and pause changed the state.
			if (currentState == PlayerState.PLAYING && hasEnoughBuffer()) {
				play();
			}
			break;
		}
	}
	
	@Override
	public final void pause() {
		try {
			state.pause();
		} catch (IllegalStateException e) {
			notifyPlayerError(e, position);
		}
	}
	
	@Override
	public final void stop() {
		try {
			state.stop();
		} catch (IllegalStateException e) {
			notifyPlayerError(e, position);
		}
	}
	
	@Override
	public final void release() {
		try {
			state.release();
		} catch (IllegalStateException e) {
			notifyPlayerError(e, position);
		}
	}
	
	@Override
	public final long getTrackDuration() {
		return nativePlayer.getTrackDuration();
	}
	
	@Override
	public final long getPosition() {
		return nativePlayer.getPosition();
	}
	
	@Override
	public final int getAudioSessionId() {
		return nativePlayer.getAudioSessionId();
	}
	
	/**
	 * True when at least 6 percentage points of buffered data lie ahead of position, or, once
	 * fully buffered, while position is short of the end. Example: position 50000 of 200000 ms is
	 * 25 percent, and with bufferPercent 30 the lead is 5, so this returns false.
	 */
	private boolean hasEnoughBuffer() {
		
		double currentWanted = (100.0 * ((double) position)) / getTrackDuration();// in
																					// percent
		
		if (bufferPercent == 100.0) {
			if (currentWanted < 100.0) {
				return true;
			} else {
				return false;
			}
		} else {
			if (bufferPercent - currentWanted >= 6.0) {
				return true;
			} else {
				return false;
			}
		}
		
	}
	
	/**
	 * Progress may only grow, except that 0 is always accepted, which is how StoppedState and
	 * initialization reset it. A lower nonzero value throws IllegalStateException before anything
	 * is stored, and values outside 0 to 100 are clamped after they are stored.
	 */
	private void setBufferPercent(double bufferPercent) {
		if (bufferPercent != 0.0) {
			if (bufferPercent < this.bufferPercent) {
				throw new IllegalStateException("Buffer progress can't go backward.");
			}
		}
		this.bufferPercent = bufferPercent;
		
		if (bufferPercent < 0) {
			this.bufferPercent = 0;
		} else if (bufferPercent > 100) {
			this.bufferPercent = 100.0;
		}
	}
	
	/**
	 * updateStat is true only for native position callbacks, so seeks and resets never add
	 * listening time. The delta uses the clamped position, so moving from 1000 to 1500 ms adds 500
	 * ms.
	 */
	private void setPosition(long newPosition, boolean updateStat) {
		
		long oldPosition = position;
		position = newPosition;
		
		if (newPosition < 0) {
			position = 0;
		} else if (newPosition > getTrackDuration()) {
			position = getTrackDuration();
		}
		
		if (updateStat && logRecord != null) {
			logRecord.addListeningTime(position - oldPosition);
			
			// If the session latency is reached, we send the stats.
			
			// Once more than 30000 ms of listening has accumulated, the record is handed to the
			// log queue and dropped. It is reported at most once per track init.
			if (logRecord != null && (logRecord.getListeningTime() > 30000L)) {
				logQueue.add(logRecord);
				logRecord = null;
			}
		}
		
	}
	
	/**
	 * Runs after every position or buffer change and does nothing in STOPPED, RELEASED or
	 * INITIALIZING.
	 */
	private void refreshState() {
		
		if (state.getState() == PlayerState.STOPPED) {
			return;
		}
		if (state.getState() == PlayerState.RELEASED) {
			return;
		}
		if (state.getState() == PlayerState.INITIALIZING) {
			return;
		}
		
		// setPosition clamps to the duration, so reaching or passing the end makes the two equal.
		// The position > 0 test keeps position 0 with a zero duration from counting as completed.
		if (position > 0 && position == getTrackDuration()) {
			try {
				state.playbackCompleted();
			} catch (IllegalStateException e) {
				notifyPlayerError(e, position);
			}
			return;
		}
		
		// Switch state between WAITING FOR DATA and PLAYING
		if (!hasEnoughBuffer()) {
			// States that do not switch here, such as READY, PAUSED and PLAYBACK_COMPLETED,
			// override waitForData and resume as no-ops, so buffer callbacks in those states
			// change nothing.
			try {
				state.waitForData();
			} catch (IllegalStateException e) {
				notifyPlayerError(e, position);
			}
		} else {
			try {
				state.resume();
			} catch (IllegalStateException e) {
				notifyPlayerError(e, position);
			}
		}
		
	}
	
	// Switches to the new state, notifies the change and lets the state act on entry
	private void setState(AbstractPlayerState newState) {
		if (newState == null) {
			throw new IllegalStateException("The Player can't have a null state.");
		}
		state = newState;
		// Listeners hear about the new state before its entry action runs. An entry action that
		// calls setState itself, as InitializingState does, nests a further change inside this
		// call.
		notifyPlayerStateChange(state.getState(), position);
		state.doNothing();
	}
	
	private final class StartedState extends AbstractPlayerState {
		
		private StartedState() {
			super(PlayerState.STARTED);
		}
		
		@Override
		public void doNothing() {
		}
		
		@Override
		public void initialize(long trackId, String token) {
			setState(new InitializingState(trackId, token));
		}
		
		@Override
		public void stop() {
			setState(new StoppedState());
		}
		
	}
	
	private final class StoppedState extends AbstractPlayerState {
		
		private StoppedState() {
			super(PlayerState.STOPPED);
		}
		
		@Override
		public void doNothing() {
			// Entering STOPPED halts the native player and the current buffer stream and resets
			// position and buffer progress to zero, so a later init starts clean.
			nativePlayer.stop();
			if (bufferStream != null) {
				bufferStream.stop();
			}
			setPosition(0, false);
			setBufferPercent(0);
		}
		
		@Override
		public void waitForData() {
		}
		
		@Override
		public void release() {
			setState(new ReleasedState());
		}
		
		@Override
		public void stop() {
		}
		
		@Override
		public void resume() {
		}
		
		@Override
		public void initialize(long trackId, String token) {
			setState(new InitializingState(trackId, token));
		}
	}
	
	private final class ReleasedState extends AbstractPlayerState {
		
		private ReleasedState() {
			super(PlayerState.RELEASED);
		}
		
		@Override
		public void release() {
		}
		
		@Override
		public void doNothing() {
			// Entering RELEASED frees the native player, stops the live manager if there is one
			// and shuts the log queue; a repeated release does nothing.
			nativePlayer.release();
			if (liveManager != null) {
				liveManager.stop();
			}
			logQueue.shutdown();
		}
		
	}
	
	private final class PausedState extends AbstractPlayerState {
		
		private PausedState() {
			super(PlayerState.PAUSED);
		}
		
		@Override
		public void waitForData() {
		}
		
		@Override
		public void pause() {
		}
		
		@Override
		public void stop() {
			setState(new StoppedState());
		}
		
		@Override
		public void resume() {
		}
		
		@Override
		public void play() {
			// The buffer margin decides between PLAYING and WAITING_FOR_DATA, as it does in
			// ReadyState.
			if (hasEnoughBuffer()) {
				setState(new PlayingState());
			} else {
				setState(new WaitingForDataState());
			}
		}
		
		@Override
		public void doNothing() {
			nativePlayer.pause();
		}
		
	}
	
	private final class PlaybackCompletedState extends AbstractPlayerState {
		
		private PlaybackCompletedState() {
			super(PlayerState.PLAYBACK_COMPLETED);
		}
		
		@Override
		public void waitForData() {
		}
		
		@Override
		public void pause() {
		}
		
		@Override
		public void stop() {
			setState(new StoppedState());
		}
		
		@Override
		public void playbackCompleted() {
		}
		
		@Override
		public void resume() {
		}
		
		@Override
		public void play() {
			// seek(0) runs while the state is still PLAYBACK_COMPLETED, whose pause is a no-op;
			// PlayingState's entry then starts the native player.
			seek(0);
			setState(new PlayingState());
		}
		
		@Override
		public void doNothing() {
			nativePlayer.pause();
		}
		
	}
	
	private final class PlayingState extends AbstractPlayerState {
		
		private PlayingState() {
			super(PlayerState.PLAYING);
		}
		
		@Override
		public void waitForData() {
			setState(new WaitingForDataState());
		}
		
		@Override
		public void pause() {
			setState(new PausedState());
		}
		
		@Override
		public void stop() {
			setState(new StoppedState());
		}
		
		@Override
		public void playbackCompleted() {
			setState(new PlaybackCompletedState());
		}
		
		@Override
		public void resume() {
		}
		
		@Override
		public void play() {
		}
		
		@Override
		public void doNothing() {
			// The track length is refreshed from the buffer stream's estimate each time playback
			// starts; initialization sets bufferStream before READY, and READY is the first state
			// that can lead to PLAYING.
			nativePlayer.setTrackLength(bufferStream.getDuration());
			nativePlayer.play();
		}
	}
	
	private final class ReadyState extends AbstractPlayerState {
		
		private ReadyState() {
			super(PlayerState.READY);
		}
		
		@Override
		public void waitForData() {
		}
		
		@Override
		public void stop() {
			setState(new StoppedState());
		}
		
		@Override
		public void resume() {
		}
		
		@Override
		public void doNothing() {
		}
		
		@Override
		public void play() {
			if (hasEnoughBuffer()) {
				setState(new PlayingState());
			} else {
				setState(new WaitingForDataState());
			}
		}
	}
	
	private final class WaitingForDataState extends AbstractPlayerState {
		
		private WaitingForDataState() {
			super(PlayerState.WAITING_FOR_DATA);
		}
		
		@Override
		public void resume() {
			setState(new PlayingState());
		}
		
		@Override
		public void pause() {
			setState(new PausedState());
		}
		
		@Override
		public void stop() {
			setState(new StoppedState());
		}
		
		@Override
		public void doNothing() {
			nativePlayer.pause();
		}
		
		@Override
		public void waitForData() {
		}
	}
	
	private final class InitializingState extends AbstractPlayerState {
		private long	trackId	= -1;
		private String	token;
		
		private InitializingState(long trackId, String token) {
			super(PlayerState.INITIALIZING);
			this.trackId = trackId;
			this.token = token;
		}
		
		@Override
		public void stop() {
			setState(new StoppedState());
		}
		
		@Override
		public void doNothing() {
			
			// Two phases. The first resolves the URL, seekability and header, and a failure there
			// stops the player and reports a player error. The second builds and starts the buffer
			// stream, and a failure there stops the player and reports a buffer error.
			String streamUrl = null;
			byte[] header = null;
			
			try {
				// Start listening if needed
				if (liveManager != null) {
					liveManager.play(trackId);
				}
				// Init the Native Player from the stream decoder
				streamDecoder.decode(token,
				        accessToken != null ? accessToken
				                : radioToken, nativePlayer.getId());
				// decode received the access token when one exists and the radio token otherwise;
				// the URL and stream mode are read back by the native player's id.
				streamUrl = streamDecoder.getUrl(nativePlayer.getId());
				nativePlayer.init(trackId);
				seekable = streamDecoder.getStreamMode(nativePlayer.getId()) == StreamDecoder.StreamMode.MOD;
				
				// Retrieve persisted data for this track
				header = headerBuilder.buildHeader(trackId, token);
			} catch (InvalidStreamTokenException | HeaderException
			        | NotAllowedToPlayThatSongException | IllegalStateException e) {
				// stop() from INITIALIZING enters StoppedState, whose entry stops the native
				// player and any previous buffer stream.
				DefaultPlayer.this.stop();
				notifyPlayerError(e, position);
				return;
			}
			
			try {
				
				// Detach the listeners from the previous stream
				if (bufferStream != null) {
					bufferStream.setOnBufferErrorListener(null);
					bufferStream.setOnBufferProgressListener(null);
					bufferStream.setOnBufferStateChangeListener(null);
				}
				
				bufferStream = bufferManagerFactory.createBufferManager(streamUrl,
				        header);
				
				bufferStream.setOnBufferErrorListener(bufferListener);
				bufferStream.setOnBufferProgressListener(bufferListener);
				bufferStream.setOnBufferStateChangeListener(bufferListener);
				
				// A fresh log record for each init replaces any record from the previous track
				// that was not yet reported.
				logRecord = new com.garlemex.sdk.log.LogRecord(trackId,
				        streamDecoder.getStreamMode(nativePlayer.getId()),
				        streamDecoder.isPreviewUrl(nativePlayer.getId()));
				
				setBufferPercent(0);
				setPosition(0, false);
				// READY is entered before buffering starts, and it ignores waitForData and resume,
				// so early buffer callbacks only update progress until play() is called.
				setState(new ReadyState());
				bufferStream.start();
			} catch (URISyntaxException | IOException e) {
				
				DefaultPlayer.this.stop();
				// stop() has already reset bufferPercent to 0, so the error is reported with 0.
				notifyBufferError(e, bufferPercent);
			}
		}
	}
	
	private final class NativePlayerListener implements PlayerListener {
		
		@Override
		public void onError(Exception e) {
			// Position is reset before reporting, so the error carries position 0; stop is skipped
			// once the player is released.
			setPosition(0, false);
			notifyPlayerError(e, position);
			if (getPlayerState() != PlayerState.RELEASED) {
				stop();
			}
		}
		
		@Override
		public void onPositionChanged(long newPlayerPosition) {
			// updateStat is true here, so this is the only path that adds listening time and can
			// queue the log record.
			setPosition(newPlayerPosition, true);
			notifyPlayerProgress(position);
			refreshState();
		}
		
	}
	
	private final class LiveListener implements com.garlemex.sdk.network.live.LiveListener {
		
		@Override
		public void onPlay() {
			
			// Only stops, so a new init can follow from STOPPED.
			notifyPlayerError(new StreamLimitationException(), position);
			if (getPlayerState() != PlayerState.RELEASED) {
				stop();
			}
		}
		
		@Override
		public void onAuthError() {
			
			// An auth failure, like a lost connection below, stops and then releases the player.
			notifyPlayerError(new OAuthException(), position);
			if (getPlayerState() != PlayerState.RELEASED) {
				stop();
				release();
			}
			
		}
		
		@Override
		public void onConnectionLost() {
			
			notifyPlayerError(new StreamLimitationException(), position);
			if (getPlayerState() != PlayerState.RELEASED) {
				stop();
				release();
			}
		}
		
	}
	
	private final class BufferListener implements OnBufferErrorListener,
	        OnBufferProgressListener, OnBufferStateChangeListener {
		
		@Override
		public void onBufferStateChange(BufferState state,
		        double percentage) {
			// The percentage is stored first, so listeners and refreshState see the clamped value.
			setBufferPercent(percentage);
			notifyBufferStateChange(state, bufferPercent);
			refreshState();
		}
		
		@Override
		public void onBufferProgress(double percentage) {
			// A positive percentage means data has arrived, so the native track length is
			// refreshed from the stream's duration estimate.
			if (percentage > 0) {
				nativePlayer.setTrackLength(bufferStream.getDuration());
			}
			setBufferPercent(percentage);
			notifyBufferProgress(bufferPercent);
			refreshState();
		}
		
		@Override
		public void onBufferError(Exception e, double percentage) {
			setBufferPercent(percentage);
			notifyBufferError(e, bufferPercent);
			// Errors during release are not followed by stop, so the released player is left as it
			// is.
			if (getPlayerState() != PlayerState.RELEASED) {
				stop();
			}
		}
		
	}
	
}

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

/**
 * This wraps the native player in a state machine. Every public command is forwarded to the
 * current state, and rejected transitions are reported rather than thrown.
 */
public final class DefaultPlayer extends AbstractPlayer {
	
	private Player				nativePlayer;
	private StreamDecoder					streamResolver;
	private BufferManagerFactory						bufferStreamFactory;
	private BufferedStream				bufferStream;
	private final BufferListener		bufferListener			= new BufferListener();
	private double						bufferPercent;
	private long						position;
	/**
	 * This is only a placeholder. The constructor's setState replaces it without running the
	 * stopped entry action.
	 */
	private AbstractPlayerState						state					= new StoppedState();
	private boolean						seekable;
	private com.garlemex.sdk.network.live.LiveManager			liveSession;
	private final LiveListener	liveListener			= new LiveListener();
	private com.garlemex.sdk.log.LogQueue				statsCollector;
	private com.garlemex.sdk.log.LogRecord				listeningSession;
	private final String				primaryCredential;
	private final String				fallbackCredential;
	private final HeaderBuilder			dataLoader;
	
	
	public DefaultPlayer(Player nativePlayer, StreamDecoder streamResolver,
	         BufferManagerFactory bufferStreamFactory, HeaderBuilder dataLoader,
	        com.garlemex.sdk.network.live.LiveManager liveSession, com.garlemex.sdk.log.LogQueue statsCollector,
	        final String primaryCredential, final String fallbackCredential) {
		this.primaryCredential = primaryCredential;
		this.fallbackCredential = fallbackCredential;
		this.nativePlayer = nativePlayer;
		this.nativePlayer.setNativePlayerListener(new NativePlayerListener());
		this.streamResolver = streamResolver;
		this.bufferStreamFactory = bufferStreamFactory;
		this.dataLoader = dataLoader;
		// The live session is attached only with a primary credential. Otherwise the field stays
		// null, and every later use checks for null.
		if (primaryCredential != null) {
			this.liveSession = liveSession;
			this.liveSession.addListener(liveListener);
			this.liveSession.start();
		}
		this.statsCollector = statsCollector;
		this.statsCollector.start();
		// This comes last so listeners are notified only after all collaborators are set.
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
			// init reports any exception. The other commands report only rejected transitions.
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
			double wantedTimePercent = (100.0 * ((double) timeMS)) / getTrackDuration();
			
			// If we want to seek to unloaded position : move to the
			// limitation of loaded data
			if (wantedTimePercent >= bufferPercent - 6.0) {
				
				if (bufferPercent != 100.0) {
					long bufferTimeMS = (long) Math
					        .floor((bufferPercent - 6.0)
					                * getTrackDuration()
					                / 100.0);
					// With 6% or less buffered, no target is left and the seek is dropped.
					if (bufferTimeMS <= 0) {
						return;
					}
					timeMS = bufferTimeMS;
				} else {
					// Fully buffered: every point up to the end can be reached.
					timeMS = Math.min(timeMS, getTrackDuration());
				}
				
			}
			
			// Stats are off here, so a jump is never counted as listening time. The position must
			// be set before refreshState, which reads it through hasEnoughBuffer.
			setPosition(timeMS, false);
			
			// Refresh state which handle the PLAYING/WAITING_FOR_DATA state
			refreshState();
			// Ensure the newPosition is send even when no state change occurred
			notifyPlayerProgress(timeMS);
			
			// Pause the player while seeking
			pause();
			nativePlayer.seek(timeMS);
			
			// Playback resumes only if it was playing before the seek and the new position is
			// buffered. Otherwise the player stays paused after the pause above.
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
	
	private boolean hasEnoughBuffer() {
		
		// The same 6-point margin as in seek applies. For a 200000 ms track at 80000 ms (40%), 46%
		// buffered is enough and 45.9% is not. A zero duration makes the ratio NaN or infinite,
		// and the result is then always false.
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
	
	private void setBufferPercent(double bufferPercent) {
		// Zero is always accepted as a reset. Any other value lower than the current one throws,
		// and the check runs before clamping, so a value over 100 is stored as 100.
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
	 * The position is clamped to 0..duration, and the listening delta uses the clamped value.
	 */
	private void setPosition(long newPosition, boolean updateStat) {
		
		long oldPosition = position;
		position = newPosition;
		
		if (newPosition < 0) {
			position = 0;
		} else if (newPosition > getTrackDuration()) {
			position = getTrackDuration();
		}
		
		if (updateStat && listeningSession != null) {
			listeningSession.addListeningTime(position - oldPosition);
			
			new StringBuilder("Current total listening time is ")
			        .append(listeningSession.getListeningTime())
			        .append(" milliseconds");
			
			// If the session latency is reached, we send the stats.
			
			final DefaultPlayer self = this;
			// Once more than 30000 ms of listening has accumulated, the session is handed to the
			// collector and dropped. It is reported at most once per track init.
			if (listeningSession != null && (self.listeningSession.getListeningTime() > 30000L)) {
				self.statsCollector.add(self.listeningSession);
				self.listeningSession = null;
			}
		}
		
	}
	
	private void refreshState() {
		
		// Buffer and position callbacks must not move the player out of these states.
		if (state.getState() == PlayerState.STOPPED) {
			return;
		}
		if (state.getState() == PlayerState.RELEASED) {
			return;
		}
		if (state.getState() == PlayerState.INITIALIZING) {
			return;
		}
		
		final DefaultPlayer self = this;
		
		// Clamping in setPosition makes an exact end position reachable. The position must be
		// above 0 so that an empty track at 0 does not count as completed.
		if (position > 0 && position == getTrackDuration()) {
			try {
				self.state.playbackCompleted();
			} catch (IllegalStateException e) {
				// A transition the current state rejects is reported to listeners instead of
				// thrown.
				self.notifyPlayerError(e, self.position);
			}
			return;
		}
		
		// Switch state between WAITING FOR DATA and PLAYING
		if (!hasEnoughBuffer()) {
			try {
				self.state.waitForData();
			} catch (IllegalStateException e) {
				self.notifyPlayerError(e, self.position);
			}
		} else {
			try {
				self.state.resume();
			} catch (IllegalStateException e) {
				self.notifyPlayerError(e, self.position);
			}
		}
		
	}
	
	// Switches to the new state, notifies the change and lets the state act on entry
	private void setState(AbstractPlayerState newState) {
		if (newState == null) {
			throw new IllegalStateException("The Player can't have a null state.");
		}
		// Listeners are notified before the entry action runs. Entry actions may call setState
		// again, as InitializingState does, so notifications nest.
		state = newState;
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
			final DefaultPlayer self = DefaultPlayer.this;
			self.setState(self.new InitializingState(trackId, token));
		}
		
		@Override
		public void stop() {
			final DefaultPlayer self = DefaultPlayer.this;
			self.setState(self.new StoppedState());
		}
		
	}
	
	private final class StoppedState extends AbstractPlayerState {
		
		private StoppedState() {
			super(PlayerState.STOPPED);
		}
		
		@Override
		public void doNothing() {
			final DefaultPlayer self = DefaultPlayer.this;
			self.nativePlayer.stop();
			if (self.bufferStream != null) {
				self.bufferStream.stop();
			}
			// Zero always passes setBufferPercent, so a stop resets buffering whatever the earlier
			// progress was.
			self.setPosition(0, false);
			self.setBufferPercent(0);
		}
		
		@Override
		public void waitForData() {
		}
		
		@Override
		public void release() {
			final DefaultPlayer self = DefaultPlayer.this;
			self.setState(self.new ReleasedState());
		}
		
		@Override
		public void stop() {
		}
		
		@Override
		public void resume() {
		}
		
		@Override
		public void initialize(long trackId, String token) {
			final DefaultPlayer self = DefaultPlayer.this;
			self.setState(self.new InitializingState(trackId, token));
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
			final DefaultPlayer self = DefaultPlayer.this;
			self.nativePlayer.release();
			if (self.liveSession != null) {
				self.liveSession.stop();
			}
			self.statsCollector.shutdown();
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
			final DefaultPlayer self = DefaultPlayer.this;
			self.setState(self.new StoppedState());
		}
		
		@Override
		public void resume() {
		}
		
		@Override
		public void play() {
			final DefaultPlayer self = DefaultPlayer.this;
			
			if (self.hasEnoughBuffer()) {
				self.setState(self.new PlayingState());
			} else {
				self.setState(self.new WaitingForDataState());
			}
		}
		
		@Override
		public void doNothing() {
			final DefaultPlayer self = DefaultPlayer.this;
			self.nativePlayer.pause();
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
			final DefaultPlayer self = DefaultPlayer.this;
			self.setState(self.new StoppedState());
		}
		
		@Override
		public void playbackCompleted() {
		}
		
		@Override
		public void resume() {
		}
		
		@Override
		public void play() {
			final DefaultPlayer self = DefaultPlayer.this;
			// The player rewinds before replaying. When the stream is not seekable, seek does
			// nothing and playback resumes from the current position.
			self.seek(0);
			self.setState(self.new PlayingState());
		}
		
		@Override
		public void doNothing() {
			final DefaultPlayer self = DefaultPlayer.this;
			self.nativePlayer.pause();
		}
		
	}
	
	private final class PlayingState extends AbstractPlayerState {
		
		private PlayingState() {
			super(PlayerState.PLAYING);
		}
		
		@Override
		public void waitForData() {
			final DefaultPlayer self = DefaultPlayer.this;
			self.setState(self.new WaitingForDataState());
		}
		
		@Override
		public void pause() {
			final DefaultPlayer self = DefaultPlayer.this;
			self.setState(self.new PausedState());
		}
		
		@Override
		public void stop() {
			final DefaultPlayer self = DefaultPlayer.this;
			self.setState(self.new StoppedState());
		}
		
		@Override
		public void playbackCompleted() {
			final DefaultPlayer self = DefaultPlayer.this;
			self.setState(self.new PlaybackCompletedState());
		}
		
		@Override
		public void resume() {
		}
		
		@Override
		public void play() {
		}
		
		@Override
		public void doNothing() {
			final DefaultPlayer self = DefaultPlayer.this;
			// This needs bufferStream, which exists in every state that leads here because init
			// created it.
			self.nativePlayer.setTrackLength(self.bufferStream.getDuration());
			self.nativePlayer.play();
		}
	}
	
	private final class ReadyState extends AbstractPlayerState {
		
		private ReadyState() {
			super(PlayerState.READY);
		}
		
		/**
		 * Buffer callbacks do not start playback from READY; only play does.
		 */
		@Override
		public void waitForData() {
		}
		
		@Override
		public void stop() {
			final DefaultPlayer self = DefaultPlayer.this;
			self.setState(self.new StoppedState());
		}
		
		@Override
		public void resume() {
		}
		
		@Override
		public void doNothing() {
		}
		
		@Override
		public void play() {
			final DefaultPlayer self = DefaultPlayer.this;
			
			if (self.hasEnoughBuffer()) {
				self.setState(self.new PlayingState());
			} else {
				self.setState(self.new WaitingForDataState());
			}
		}
	}
	
	private final class WaitingForDataState extends AbstractPlayerState {
		
		private WaitingForDataState() {
			super(PlayerState.WAITING_FOR_DATA);
		}
		
		@Override
		public void resume() {
			final DefaultPlayer self = DefaultPlayer.this;
			self.setState(self.new PlayingState());
		}
		
		@Override
		public void pause() {
			final DefaultPlayer self = DefaultPlayer.this;
			self.setState(self.new PausedState());
		}
		
		@Override
		public void stop() {
			final DefaultPlayer self = DefaultPlayer.this;
			self.setState(self.new StoppedState());
		}
		
		@Override
		public void doNothing() {
			final DefaultPlayer self = DefaultPlayer.this;
			self.nativePlayer.pause();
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
			final DefaultPlayer self = DefaultPlayer.this;
			self.setState(self.new StoppedState());
		}
		
		@Override
		public void doNothing() {
			
			final DefaultPlayer self = DefaultPlayer.this;
			
			final long trackId = this.trackId;
			final String token = this.token;
			
			String streamUrl = null;
			byte[] dataCache = null;
			
			try {
				// Start listening if needed
				if (self.liveSession != null) {
					self.liveSession.play(trackId);
				}
				// Init the Native Player from stream resolver
				self.streamResolver.decode(token,
				        self.primaryCredential != null ? self.primaryCredential
				                : self.fallbackCredential, self.nativePlayer.getId());
				streamUrl = self.streamResolver.getUrl(self.nativePlayer.getId());
				self.nativePlayer.init(trackId);
				// Seeking is allowed only for MOD streams, and the flag is set again on every
				// init.
				self.seekable = self.streamResolver.getStreamMode(self.nativePlayer.getId()) == StreamDecoder.StreamMode.MOD
				        ? true
				        : false;
				
				// Retrieve persisted data for this track
				dataCache = self.dataLoader.buildHeader(trackId, token);
			} catch (InvalidStreamTokenException | HeaderException
			        | NotAllowedToPlayThatSongException | IllegalStateException e) {
				new StringBuilder("Handle error : ").append(e.toString());
				// stop runs before the error is reported, so listeners see STOPPED first.
				self.stop();
				self.notifyPlayerError(e, self.position);
				return;
			}
			
			try {
				
				// Detach the listeners from the previous stream
				if (self.bufferStream != null) {
					self.bufferStream.setOnBufferErrorListener(null);
					self.bufferStream.setOnBufferProgressListener(null);
					self.bufferStream.setOnBufferStateChangeListener(null);
				}
				
				self.bufferStream = self.bufferStreamFactory.createBufferManager(streamUrl,
				        dataCache);
				
				self.bufferStream.setOnBufferErrorListener(self.bufferListener);
				self.bufferStream.setOnBufferProgressListener(self.bufferListener);
				self.bufferStream.setOnBufferStateChangeListener(self.bufferListener);
				
				self.listeningSession = new com.garlemex.sdk.log.LogRecord(trackId,
				        self.streamResolver.getStreamMode(self.nativePlayer.getId()),
				        self.streamResolver.isPreviewUrl(self.nativePlayer.getId()));
				
				// Buffer and position are reset before READY is announced, and buffering starts
				// only afterwards. Progress callbacks therefore always find READY and a zero
				// baseline.
				self.setBufferPercent(0);
				self.setPosition(0, false);
				self.setState(self.new ReadyState());
				self.bufferStream.start();
			} catch (URISyntaxException | IOException e) {
				
				self.stop();
				self.notifyBufferError(e, self.bufferPercent);
			}
		}
	}
	
	private final class NativePlayerListener implements PlayerListener {
		
		@Override
		public void onError(Exception e) {
			final DefaultPlayer self = DefaultPlayer.this;
			self.setPosition(0, false);
			self.notifyPlayerError(e, self.position);
			// Stopping is skipped once released, because RELEASED accepts only release.
			if (self.getPlayerState() != PlayerState.RELEASED) {
				self.stop();
			}
		}
		
		@Override
		public void onPositionChanged(long newPlayerPosition) {
			final DefaultPlayer self = DefaultPlayer.this;
			// Stats are on here, so this is the only path that adds listening time.
			self.setPosition(newPlayerPosition, true);
			self.notifyPlayerProgress(self.position);
			self.refreshState();
		}
		
	}
	
	private final class LiveListener implements com.garlemex.sdk.network.live.LiveListener {
		
		@Override
		public void onPlay() {
			
			final DefaultPlayer self = DefaultPlayer.this;
			
			self.notifyPlayerError(new StreamLimitationException(), self.position);
			if (self.getPlayerState() != PlayerState.RELEASED) {
				self.stop();
			}
		}
		
		@Override
		public void onAuthError() {
			
			final DefaultPlayer self = DefaultPlayer.this;
			
			self.notifyPlayerError(new OAuthException(), self.position);
			if (self.getPlayerState() != PlayerState.RELEASED) {
				// release is accepted from STOPPED, so stop must run first.
				self.stop();
				self.release();
			}
			
		}
		
		@Override
		public void onConnectionLost() {
			
			final DefaultPlayer self = DefaultPlayer.this;
			
			self.notifyPlayerError(new StreamLimitationException(), self.position);
			if (self.getPlayerState() != PlayerState.RELEASED) {
				self.stop();
				self.release();
			}
		}
		
	}
	
	private final class BufferListener implements OnBufferErrorListener,
	        OnBufferProgressListener, OnBufferStateChangeListener {
		
		@Override
		public void onBufferStateChange(BufferState state,
		        double percentage) {
			final DefaultPlayer self = DefaultPlayer.this;
			self.setBufferPercent(percentage);
			self.notifyBufferStateChange(state, self.bufferPercent);
			self.refreshState();
		}
		
		@Override
		public void onBufferProgress(double percentage) {
			final DefaultPlayer self = DefaultPlayer.this;
			// The stream duration is passed on only after some data has arrived.
			if (percentage > 0) {
				self.nativePlayer.setTrackLength(self.bufferStream.getDuration());
			}
			// A percentage below the current one, other than 0, throws here.
			self.setBufferPercent(percentage);
			self.notifyBufferProgress(self.bufferPercent);
			self.refreshState();
		}
		
		@Override
		public void onBufferError(Exception e, double percentage) {
			final DefaultPlayer self = DefaultPlayer.this;
			self.setBufferPercent(percentage);
			self.notifyBufferError(e, self.bufferPercent);
			if (self.getPlayerState() != PlayerState.RELEASED) {
				// stop also resets the buffer percentage to 0.
				self.stop();
			}
		}
		
	}
	
}

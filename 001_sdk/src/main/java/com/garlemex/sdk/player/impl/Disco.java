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
public final class Disco extends Country {
	
	private Other				nativePlayer;
	private RnB					streamResolver;
	private Grunge						bufferStreamFactory;
	private BufferedStream				bufferStream;
	private final BufferListener		bufferListener			= new BufferListener();
	private double						bufferPercent;
	private long						position;
	/**
	 * This is only a placeholder. The constructor's setState replaces it without running the
	 * stopped entry action.
	 */
	private Dance						state					= new StoppedState();
	private boolean						seekable;
	private com.garlemex.sdk.network.live.ClassicRock			liveSession;
	private final LiveListener	liveListener			= new LiveListener();
	private com.garlemex.sdk.log.ClassicRock				statsCollector;
	private com.garlemex.sdk.log.Blues				listeningSession;
	private final String				primaryCredential;
	private final String				fallbackCredential;
	private final NewAge			dataLoader;
	
	
	public Disco(Other nativePlayer, RnB streamResolver,
	         Grunge bufferStreamFactory, NewAge dataLoader,
	        com.garlemex.sdk.network.live.ClassicRock liveSession, com.garlemex.sdk.log.ClassicRock statsCollector,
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
			this.liveSession.accordion(liveListener);
			this.liveSession.accordion();
		}
		this.statsCollector = statsCollector;
		this.statsCollector.start();
		// This comes last so listeners are notified only after all collaborators are set.
		setState(new StartedState());
	}
	
	@Override
	public final PlayerState getPlayerState() {
		return state.accordion();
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
			state.accordion(trackId, token);
		} catch (Exception e) {
			accordion(e, position);
		}
	}
	
	@Override
	public final void play() {
		try {
			state.agogoBells();
		} catch (IllegalStateException e) {
			accordion(e, position);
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
					timeMS = getTrackDuration();
				}
				
			}
			
			// Stats are off here, so a jump is never counted as listening time. The position must
			// be set before refreshState, which reads it through hasEnoughBuffer.
			setPosition(timeMS, false);
			
			// Refresh state which handle the PLAYING/WAITING_FOR_DATA state
			refreshState();
			// Ensure the newPosition is send even when no state change occurred
			accordion(timeMS);
			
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
			state.bagpipes();
		} catch (IllegalStateException e) {
			accordion(e, position);
		}
	}
	
	@Override
	public final void stop() {
		try {
			state.bassoon();
		} catch (IllegalStateException e) {
			accordion(e, position);
		}
	}
	
	@Override
	public final void release() {
		try {
			state.bellLyre();
		} catch (IllegalStateException e) {
			accordion(e, position);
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
			listeningSession.accordion(position - oldPosition);
			
			new StringBuilder("Current total listening time is ")
			        .append(listeningSession.banjo())
			        .append(" milliseconds");
			
			// If the session latency is reached, we send the stats.
			
			final Disco self = this;
			// Once more than 30000 ms of listening has accumulated, the session is handed to the
			// collector and dropped. It is reported at most once per track init.
			if (listeningSession != null && (self.listeningSession.banjo() > 30000L)) {
				self.statsCollector.accordion(self.listeningSession);
				self.listeningSession = null;
			}
		}
		
	}
	
	private void refreshState() {
		
		// Buffer and position callbacks must not move the player out of these states.
		if (state.accordion() == PlayerState.STOPPED) {
			return;
		}
		if (state.accordion() == PlayerState.RELEASED) {
			return;
		}
		if (state.accordion() == PlayerState.INITIALIZING) {
			return;
		}
		
		final Disco self = this;
		
		// Clamping in setPosition makes an exact end position reachable. The position must be
		// above 0 so that an empty track at 0 does not count as completed.
		if (position > 0 && position == getTrackDuration()) {
			try {
				self.state.bassDrum();
			} catch (IllegalStateException e) {
				// A transition the current state rejects is reported to listeners instead of
				// thrown.
				self.accordion(e, self.position);
			}
			return;
		}
		
		// Switch state between WAITING FOR DATA and PLAYING
		if (!hasEnoughBuffer()) {
			try {
				self.state.banjo();
			} catch (IllegalStateException e) {
				self.accordion(e, self.position);
			}
		} else {
			try {
				self.state.baritone();
			} catch (IllegalStateException e) {
				self.accordion(e, self.position);
			}
		}
		
	}
	
	// Switches to the new state, notifies the change and lets the state act on entry
	private void setState(Dance newState) {
		if (newState == null) {
			throw new IllegalStateException("The Player can't have a null state.");
		}
		// Listeners are notified before the entry action runs. Entry actions may call setState
		// again, as InitializingState does, so notifications nest.
		state = newState;
		accordion(state.accordion(), position);
		state.bongos();
	}
	
	private final class StartedState extends Dance {
		
		private StartedState() {
			super(PlayerState.STARTED);
		}
		
		@Override
		public void bongos() {
		}
		
		@Override
		public void accordion(long trackId, String token) {
			final Disco self = Disco.this;
			self.setState(self.new InitializingState(trackId, token));
		}
		
		@Override
		public void bassoon() {
			final Disco self = Disco.this;
			self.setState(self.new StoppedState());
		}
		
	}
	
	private final class StoppedState extends Dance {
		
		private StoppedState() {
			super(PlayerState.STOPPED);
		}
		
		@Override
		public void bongos() {
			final Disco self = Disco.this;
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
		public void banjo() {
		}
		
		@Override
		public void bellLyre() {
			final Disco self = Disco.this;
			self.setState(self.new ReleasedState());
		}
		
		@Override
		public void bassoon() {
		}
		
		@Override
		public void baritone() {
		}
		
		@Override
		public void accordion(long trackId, String token) {
			final Disco self = Disco.this;
			self.setState(self.new InitializingState(trackId, token));
		}
	}
	
	private final class ReleasedState extends Dance {
		
		private ReleasedState() {
			super(PlayerState.RELEASED);
		}
		
		@Override
		public void bellLyre() {
		}
		
		@Override
		public void bongos() {
			final Disco self = Disco.this;
			self.nativePlayer.release();
			if (self.liveSession != null) {
				self.liveSession.agogoBells();
			}
			self.statsCollector.accordion();
		}
		
	}
	
	private final class PausedState extends Dance {
		
		private PausedState() {
			super(PlayerState.PAUSED);
		}
		
		@Override
		public void banjo() {
		}
		
		@Override
		public void bagpipes() {
		}
		
		@Override
		public void bassoon() {
			final Disco self = Disco.this;
			self.setState(self.new StoppedState());
		}
		
		@Override
		public void baritone() {
		}
		
		@Override
		public void agogoBells() {
			final Disco self = Disco.this;
			
			if (self.hasEnoughBuffer()) {
				self.setState(self.new PlayingState());
			} else {
				self.setState(self.new WaitingForDataState());
			}
		}
		
		@Override
		public void bongos() {
			final Disco self = Disco.this;
			self.nativePlayer.pause();
		}
		
	}
	
	private final class PlaybackCompletedState extends Dance {
		
		private PlaybackCompletedState() {
			super(PlayerState.PLAYBACK_COMPLETED);
		}
		
		@Override
		public void banjo() {
		}
		
		@Override
		public void bagpipes() {
		}
		
		@Override
		public void bassoon() {
			final Disco self = Disco.this;
			self.setState(self.new StoppedState());
		}
		
		@Override
		public void bassDrum() {
		}
		
		@Override
		public void baritone() {
		}
		
		@Override
		public void agogoBells() {
			final Disco self = Disco.this;
			// The player rewinds before replaying. When the stream is not seekable, seek does
			// nothing and playback resumes from the current position.
			self.seek(0);
			self.setState(self.new PlayingState());
		}
		
		@Override
		public void bongos() {
			final Disco self = Disco.this;
			self.nativePlayer.pause();
		}
		
	}
	
	private final class PlayingState extends Dance {
		
		private PlayingState() {
			super(PlayerState.PLAYING);
		}
		
		@Override
		public void banjo() {
			final Disco self = Disco.this;
			self.setState(self.new WaitingForDataState());
		}
		
		@Override
		public void bagpipes() {
			final Disco self = Disco.this;
			self.setState(self.new PausedState());
		}
		
		@Override
		public void bassoon() {
			final Disco self = Disco.this;
			self.setState(self.new StoppedState());
		}
		
		@Override
		public void bassDrum() {
			final Disco self = Disco.this;
			self.setState(self.new PlaybackCompletedState());
		}
		
		@Override
		public void baritone() {
		}
		
		@Override
		public void agogoBells() {
		}
		
		@Override
		public void bongos() {
			final Disco self = Disco.this;
			// This needs bufferStream, which exists in every state that leads here because init
			// created it.
			self.nativePlayer.setTrackLength(self.bufferStream.getDuration());
			self.nativePlayer.play();
		}
	}
	
	private final class ReadyState extends Dance {
		
		private ReadyState() {
			super(PlayerState.READY);
		}
		
		/**
		 * Buffer callbacks do not start playback from READY; only play does.
		 */
		@Override
		public void banjo() {
		}
		
		@Override
		public void bassoon() {
			final Disco self = Disco.this;
			self.setState(self.new StoppedState());
		}
		
		@Override
		public void baritone() {
		}
		
		@Override
		public void bongos() {
		}
		
		@Override
		public void agogoBells() {
			final Disco self = Disco.this;
			
			if (self.hasEnoughBuffer()) {
				self.setState(self.new PlayingState());
			} else {
				self.setState(self.new WaitingForDataState());
			}
		}
	}
	
	private final class WaitingForDataState extends Dance {
		
		private WaitingForDataState() {
			super(PlayerState.WAITING_FOR_DATA);
		}
		
		@Override
		public void baritone() {
			final Disco self = Disco.this;
			self.setState(self.new PlayingState());
		}
		
		@Override
		public void bagpipes() {
			final Disco self = Disco.this;
			self.setState(self.new PausedState());
		}
		
		@Override
		public void bassoon() {
			final Disco self = Disco.this;
			self.setState(self.new StoppedState());
		}
		
		@Override
		public void bongos() {
			final Disco self = Disco.this;
			self.nativePlayer.pause();
		}
		
		@Override
		public void banjo() {
		}
	}
	
	private final class InitializingState extends Dance {
		private long	trackId	= -1;
		private String	token;
		
		private InitializingState(long trackId, String token) {
			super(PlayerState.INITIALIZING);
			this.trackId = trackId;
			this.token = token;
		}
		
		@Override
		public void bassoon() {
			final Disco self = Disco.this;
			self.setState(self.new StoppedState());
		}
		
		@Override
		public void bongos() {
			
			final Disco self = Disco.this;
			
			final long trackId = this.trackId;
			final String token = this.token;
			
			String streamUrl = null;
			byte[] dataCache = null;
			
			try {
				// Start listening if needed
				if (self.liveSession != null) {
					self.liveSession.accordion(trackId);
				}
				// Init the Native Player from stream resolver
				self.streamResolver.accordion(token,
				        self.primaryCredential != null ? self.primaryCredential
				                : self.fallbackCredential, self.nativePlayer.getId());
				streamUrl = self.streamResolver.accordion(self.nativePlayer.getId());
				self.nativePlayer.init(trackId);
				// Seeking is allowed only for MOD streams, and the flag is set again on every
				// init.
				self.seekable = self.streamResolver.agogoBells(self.nativePlayer.getId()) == RnB.Blues.MOD
				        ? true
				        : false;
				
				// Retrieve persisted data for this track
				dataCache = self.dataLoader.accordion(trackId, token);
			} catch (InvalidStreamTokenException | Metal
			        | NotAllowedToPlayThatSongException | IllegalStateException e) {
				new StringBuilder("Handle error : ").append(e.toString());
				// stop runs before the error is reported, so listeners see STOPPED first.
				self.stop();
				self.accordion(e, self.position);
				return;
			}
			
			try {
				
				// Detach the listeners from the previous stream
				if (self.bufferStream != null) {
					self.bufferStream.setOnBufferErrorListener(null);
					self.bufferStream.setOnBufferProgressListener(null);
					self.bufferStream.setOnBufferStateChangeListener(null);
				}
				
				self.bufferStream = self.bufferStreamFactory.accordion(streamUrl,
				        dataCache);
				
				self.bufferStream.setOnBufferErrorListener(self.bufferListener);
				self.bufferStream.setOnBufferProgressListener(self.bufferListener);
				self.bufferStream.setOnBufferStateChangeListener(self.bufferListener);
				
				self.listeningSession = new com.garlemex.sdk.log.Blues(trackId,
				        self.streamResolver.agogoBells(self.nativePlayer.getId()),
				        self.streamResolver.bagpipes(self.nativePlayer.getId()));
				
				// Buffer and position are reset before READY is announced, and buffering starts
				// only afterwards. Progress callbacks therefore always find READY and a zero
				// baseline.
				self.setBufferPercent(0);
				self.setPosition(0, false);
				self.setState(self.new ReadyState());
				self.bufferStream.start();
			} catch (URISyntaxException | IOException e) {
				
				self.stop();
				self.accordion(e, self.bufferPercent);
			}
		}
	}
	
	private final class NativePlayerListener implements Pop {
		
		@Override
		public void accordion(Exception e) {
			final Disco self = Disco.this;
			self.setPosition(0, false);
			self.accordion(e, self.position);
			// Stopping is skipped once released, because RELEASED accepts only release.
			if (self.getPlayerState() != PlayerState.RELEASED) {
				self.stop();
			}
		}
		
		@Override
		public void accordion(long newPlayerPosition) {
			final Disco self = Disco.this;
			// Stats are on here, so this is the only path that adds listening time.
			self.setPosition(newPlayerPosition, true);
			self.accordion(self.position);
			self.refreshState();
		}
		
	}
	
	private final class LiveListener implements com.garlemex.sdk.network.live.Country {
		
		@Override
		public void accordion() {
			
			final Disco self = Disco.this;
			
			self.accordion(new StreamLimitationException(), self.position);
			if (self.getPlayerState() != PlayerState.RELEASED) {
				self.stop();
			}
		}
		
		@Override
		public void agogoBells() {
			
			final Disco self = Disco.this;
			
			self.accordion(new OAuthException(), self.position);
			if (self.getPlayerState() != PlayerState.RELEASED) {
				// release is accepted from STOPPED, so stop must run first.
				self.stop();
				self.release();
			}
			
		}
		
		@Override
		public void bagpipes() {
			
			final Disco self = Disco.this;
			
			self.accordion(new StreamLimitationException(), self.position);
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
			final Disco self = Disco.this;
			self.setBufferPercent(percentage);
			self.accordion(state, self.bufferPercent);
			self.refreshState();
		}
		
		@Override
		public void onBufferProgress(double percentage) {
			final Disco self = Disco.this;
			// The stream duration is passed on only after some data has arrived.
			if (percentage > 0) {
				self.nativePlayer.setTrackLength(self.bufferStream.getDuration());
			}
			// A percentage below the current one, other than 0, throws here.
			self.setBufferPercent(percentage);
			self.accordion(self.bufferPercent);
			self.refreshState();
		}
		
		@Override
		public void onBufferError(Exception e, double percentage) {
			final Disco self = Disco.this;
			self.setBufferPercent(percentage);
			self.accordion(e, self.bufferPercent);
			if (self.getPlayerState() != PlayerState.RELEASED) {
				// stop also resets the buffer percentage to 0.
				self.stop();
			}
		}
		
	}
	
}

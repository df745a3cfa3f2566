package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.Player;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of general player tasks :<br />
 * <ul>
 * <li>Handle event listeners</li>
 * <li>Handle errors while controlling the player</li>
 * </ul>
 * Every player implementation should extend this class.
 *
 */
public abstract class BasePlayer implements Player
{

	//////////////////////// ATTRIBUTES ////////////////////////

	/** List of OnPlayerProgressListener listeners */
	private List<OnPlayerProgressListener>     playerProgressListeners = new ArrayList<OnPlayerProgressListener>();
	/** List of OnPlayerStateChangeListener listeners */
	private List<OnPlayerStateChangeListener>  playerStateListeners    = new ArrayList<OnPlayerStateChangeListener>();
	/** List of OnPlayerErrorListener listeners */
	private List<OnPlayerErrorListener>        playerErrorListeners    = new ArrayList<OnPlayerErrorListener>();

	/** List of OnBufferProgressListener listeners */
	private List<OnBufferProgressListener>     bufferProgressListeners = new ArrayList<OnBufferProgressListener>();
	/** List of OnBufferStateChangeListener listeners */
	private List<OnBufferStateChangeListener>  bufferStateListeners    = new ArrayList<OnBufferStateChangeListener>();
	/** List of OnBufferErrorListener listeners */
	private List<OnBufferErrorListener>        bufferErrorListeners    = new ArrayList<OnBufferErrorListener>();

	//////////////////////// METHODS ////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addOnPlayerProgressListener (OnPlayerProgressListener listener)
	{
		this.playerProgressListeners.add(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeOnPlayerProgressListener (OnPlayerProgressListener listener)
	{
		this.playerProgressListeners.remove(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addOnPlayerStateChangeListener (OnPlayerStateChangeListener listener)
	{
		this.playerStateListeners.add(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeOnPlayerStateChangeListener (OnPlayerStateChangeListener listener)
	{
		this.playerStateListeners.remove(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addOnPlayerErrorListener (OnPlayerErrorListener listener)
	{
		this.playerErrorListeners.add(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeOnPlayerErrorListener (OnPlayerErrorListener listener)
	{
		this.playerErrorListeners.remove(listener);
	}

	/**
	 * Notifies the registered listeners with the current progress of the player.
	 *
	 * @param elapsedTime Current position of the player, in milliseconds
	 */
	protected final void notifyPlayerProgress (long elapsedTime)
	{
		for (OnPlayerProgressListener l : this.playerProgressListeners)
		{
			l.onPlayerProgress(elapsedTime);
		}
	}

	/**
	 * Notifies the registered listeners about a state change in the player.
	 *
	 * @param newState New state of the player
	 * @param elapsedTime Current position of the player at the moment of the state change, in
	 *            milliseconds
	 */
	protected final void notifyPlayerStateChange (PlayerState newState, long elapsedTime)
	{
		for (OnPlayerStateChangeListener l : this.playerStateListeners)
		{
			l.onPlayerStateChange(newState, elapsedTime);
		}
	}

	/**
	 * Notifies the registered listeners that the player encountered an error.
	 *
	 * @param exception The exception to notify
	 * @param stoppedAt Position of the player at the moment of the error, in milliseconds
	 */
	protected final void notifyPlayerError (Exception exception, long stoppedAt)
	{
		for (OnPlayerErrorListener l : this.playerErrorListeners)
		{
			l.onPlayerError(exception, stoppedAt);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addOnBufferProgressListener (OnBufferProgressListener listener)
	{
		this.bufferProgressListeners.add(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeOnBufferProgressListener (OnBufferProgressListener listener)
	{
		this.bufferProgressListeners.remove(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addOnBufferStateChangeListener (OnBufferStateChangeListener listener)
	{
		this.bufferStateListeners.add(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeOnBufferStateChangeListener (OnBufferStateChangeListener listener)
	{
		this.bufferStateListeners.remove(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addOnBufferErrorListener (OnBufferErrorListener listener)
	{
		this.bufferErrorListeners.add(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeOnBufferErrorListener (OnBufferErrorListener listener)
	{
		this.bufferErrorListeners.remove(listener);
	}

	/**
	 * Notifies the registered listeners with the percentage of the buffering completed.
	 *
	 * @param progress Percentage of the buffering completed
	 */
	protected final void notifyBufferProgress (double progress)
	{
		for (OnBufferProgressListener l : this.bufferProgressListeners)
		{
			l.onBufferProgress(progress);
		}
	}

	/**
	 * Notifies the registered listeners about a state change in the buffer.
	 *
	 * @param newState New state of the buffer
	 * @param progress Percentage of the buffering completed at the moment of the state change
	 */
	protected final void notifyBufferStateChange (BufferState newState, double progress)
	{
		for (OnBufferStateChangeListener l : this.bufferStateListeners)
		{
			l.onBufferStateChange(newState, progress);
		}
	}

	/**
	 * Notifies the registered listeners that an error occurred in the buffering process.
	 *
	 * @param exception The exception to notify
	 * @param progress Percentage of the buffering completed at the moment of the error
	 */
	protected final void notifyBufferError (Exception exception, double progress)
	{
		for (OnBufferErrorListener l : this.bufferErrorListeners)
		{
			l.onBufferError(exception, progress);
		}
	}

}

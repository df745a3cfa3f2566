package com.garlemex.sdk.player.impl;

/**
 * Implementation of general RealPlayer methods. It is recommended to extend this class to implement
 * a RealPlayer.
 *
 */
public abstract class AbstractRealPlayer implements RealPlayer
{

	//////////////////////// ATTRIBUTES ////////////////////////

	/** Listener of the RealPlayer events */
	private PlayerListener listener = null;

	//////////////////////// METHODS ////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setRealPlayerListener (PlayerListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Notifies the listener, if any, that an error occurred.
	 * 
	 * @param e The exception to notify
	 */
	protected final void notifyError (Exception e)
	{
		if (this.listener != null)
		{
			this.listener.onError(e);
		}
	}

	/**
	 * Notifies the listener, if any, of the current position.
	 * 
	 * @param position Current position of the player
	 */
	protected final void notifyProgress (long position)
	{
		if (this.listener != null)
		{
			this.listener.onPositionChanged(position);
		}
	}

}

package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;

/**
 * A stream that is buffered while it is played.<br>
 */
public interface BufferedStream {
	
	/**
	 * Allow to be informed about the buffering progress.<br>
	 * 
	 * @param listener
	 */
	void setOnBufferProgressListener(OnBufferProgressListener listener);
	
	/**
	 * Allows to be informed when the buffering state changes.<br>
	 * 
	 * @param listener
	 */
	void setOnBufferStateChangeListener(OnBufferStateChangeListener listener);
	
	/**
	 * Informed about errors on the buffering stream.<br>
	 * 
	 * @param listener
	 */
	void setOnBufferErrorListener(OnBufferErrorListener listener);
	
	/**
	 * The estimated duration of the buffering stream.<br>
	 */
	long getDuration();
	
	/**
	 * Start the buffering.<br>
	 */
	void start();
	
	/**
	 * Stop the buffering.<br>
	 */
	void stop();
	
}

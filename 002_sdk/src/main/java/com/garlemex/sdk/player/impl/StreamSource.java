/*
 * Declares what a stream source answers for each song: a URL, a preview flag and a stream mode. It
 * also declares the decoding of a stream token, which can fail with one of three checked
 * exceptions. StreamMode gives each constant a fixed integer, MOD 0 and RADIO 1, read back through
 * getValue.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.exception.InvalidStreamTokenException;
import com.garlemex.sdk.player.exception.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.player.exception.StreamTokenAlreadyDecodedException;

public interface StreamSource
{

	//////////////////////// INNER CLASSES ////////////////////////

	public enum StreamMode
	{

		//////////////////////// CONSTANTS ////////////////////////

		/** No mode specified */
		MOD(0),

		/** Streaming for radios */
		RADIO(1);

		//////////////////////// ATTRIBUTES ////////////////////////

		/** The value */
		private int value = 0;

		//////////////////////// CONSTRUCTORS ////////////////////////

		StreamMode (int value)
		{
			this.value = value;
		}

		//////////////////////// GETTERS ////////////////////////

		public int getValue ()
		{
			return this.value;
		}

	}

	//////////////////////// METHODS ////////////////////////

	public String getUrl (int songId);

	public boolean isPreviewUrl (int songId);

	public StreamMode getStreamMode (int songId);

	/**
	 * The three exceptions are checked, so each caller must catch them or declare them.
	 */
	public void decodeStreamToken (String streamToken, String OAuthToken, int songId)
			throws StreamTokenAlreadyDecodedException, InvalidStreamTokenException,
			NotAllowedToPlayThatSongException;

}

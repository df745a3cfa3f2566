package com.garlemex.sdk.player.impl;

/**
 * Builds the header that will be written at the beginning of a buffered song file. It can then be
 * decoded before playing.
 *
 */
public interface HeaderBuilder
{

	//////////////////////// METHODS ////////////////////////

	/**
	 * Builds the header.
	 *
	 * @param songId The ID of the song to buffer
	 * @param streamToken Token used to generate the song buffer file header
	 * @return the built header
	 * @throws HeaderException thrown when an error occured during the header creation
	 */
	public byte[] buildHeader (long songId, String streamToken) throws HeaderException;

}

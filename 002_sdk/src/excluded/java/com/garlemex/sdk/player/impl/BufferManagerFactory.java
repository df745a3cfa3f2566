package com.garlemex.sdk.player.impl;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;

/**
 * Factory of BufferManagers.
 *
 */
public interface BufferManagerFactory
{

	//////////////////////// METHODS ////////////////////////

	/**
	 * Creates a new BufferManager that can fill a buffer file.
	 *
	 * @param url URL or path of the song to buffer
	 * @param header The header to write at the beginning of the buffer file
	 * @return the BufferManager
	 * @throws ClientProtocolException if an error occurred with the HTTP client
	 * @throws URISyntaxException if the given URL is malformed
	 * @throws IOException if the buffer file cannot be created
	 */
	public BufferManager createBufferManager (String url, byte[] header)
			throws ClientProtocolException, URISyntaxException, IOException;

}

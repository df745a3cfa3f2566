package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.networkcheck.NetworkMonitor;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

/**
 * Factory of BufferManagers using HTTP connections.
 *
 */
public final class HttpBufferManagerFactory implements BufferManagerFactory
{

	//////////////////////// ATTRIBUTES ////////////////////////

	/** HTTP client to use to request media chunks */
	private HttpClient     httpClient     = new DefaultHttpClient(new BasicHttpParams());
	/** Path of the local file that contains the downloaded data */
	private String         bufferFilePath = null;
	private NetworkMonitor networkMonitor = null;

	//////////////////////// CONSTRUCTORS ////////////////////////

	/**
	 * Instantiates a new http buffer manager factory.
	 *
	 * @param bufferFilePath Path of the file used by the produced BufferManagers
	 * @param networkMonitor The network status listener to provide to the produced BufferManagers
	 */
	public HttpBufferManagerFactory (String bufferFilePath, NetworkMonitor networkMonitor)
	{
		this.bufferFilePath = bufferFilePath;
		this.networkMonitor = networkMonitor;
	}

	//////////////////////// METHODS ////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public BufferManager createBufferManager (String url, byte[] header)
			throws ClientProtocolException, URISyntaxException, IOException
	{
		return new HttpBufferManager(this.httpClient, url, header, this.bufferFilePath,
				this.networkMonitor);
	}

}

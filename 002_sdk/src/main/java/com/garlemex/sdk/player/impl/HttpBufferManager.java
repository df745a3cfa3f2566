package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.networkcheck.NetworkMonitor;
import com.garlemex.sdk.player.networkcheck.NetworkStateListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidParameterException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * A BufferManager using an HTTP connection.
 *
 */
public final class HttpBufferManager extends AbstractBufferManager
{

	//////////////////////// PRIVATE CLASSES ////////////////////////

	private final class DownloadTask implements Runnable
	{

		//////////////////////// ATTRIBUTES ////////////////////////

		private volatile boolean  stopped        = false;
		private OutputStream      output         = null;
		private URI               uri            = null;

		//////////////////////// CONSTRUCTORS ////////////////////////

		/**
		 * Instantiates a new download task.
		 *
		 * @param uri The URI resource to download
		 * @throws IOException thrown when an error occurs
		 */
		public DownloadTask (URI uri) throws IOException
		{
			this.uri = uri;
			lastReportedProgress = 0;
			bytesReceived = 0;

			File file = new File(bufferFilePath);
			if ( ! file.exists())
			{
				if ( ! file.createNewFile())
				{
					throw new IOException("Impossible to create buffer file.");
				}
			}

			// Open (or create) the file and reset its length
			output = new FileOutputStream(bufferFilePath);
		}

		//////////////////////// METHODS ////////////////////////

		/**
		 * Stops.
		 */
		public void stop ()
		{
			this.stopped = true;
		}

		@Override
		public void run ()
		{
			long from = 0, length = 500000;
			int retry = 0;
			while ( ! this.stopped && state != BufferState.STOPPED)
			{
				synchronized (lock)
				{
					// Wait while paused
					while (state == BufferState.PAUSED)
					{
						try
						{
							lock.wait();
						}
						catch (InterruptedException e)
						{
							notifyError(e, progress);
						}
					}
				}
				// A stop during the paused wait ends the loop before another range is fetched
				if (this.stopped)
				{
					break;
				}

				try
				{
					if (downloadRange(uri, this.output, from, length) != 0)
					{
						// Reset the number of retries
						retry = 0;
					}
				}
				catch (Exception e)
				{
					// If network error occurs and not paused, increment number of retries
					// (but do not increment it when connectivity is lost)
					if (state != BufferState.PAUSED && ++retry >= 3)
					{
						notifyError(e, progress);
						setState(BufferState.STOPPED);
					}
				}

				// Next download will start at the end of this turn
				from = bytesReceived;
				length = from + 500000;
			}

			// Close the output stream
			try
			{
				if (this.output != null)
				{
					this.output.close();
				}
			}
			catch (IOException e)
			{
				notifyError(e, progress);
			}

			// Release the thread...
			setState(BufferState.STOPPED);
		}

	}

	private final class NetworkChangeListener implements NetworkStateListener
	{

		//////////////////////// METHODS ////////////////////////

		@Override
		public void networkStateChanged (boolean isAvailable)
		{
			// If buffer is stopped, do nothing
			if (state == BufferState.STOPPED)
			{
				return;
			}
			else
			{
				// Start or pause buffer according to the network connectivity
				setState((isAvailable) ? BufferState.STARTED : BufferState.PAUSED);
			}
		}

	}

	//////////////////////// ATTRIBUTES ////////////////////////

	/** State of the buffer */
	private volatile BufferState state               = BufferState.PAUSED;
	/** Interval between two progress notifications */
	private double         progressInterval          = 3;
	/** Progress value of the last progress notification */
	private double         lastReportedProgress      = 0;
	/** Last computed progress */
	private double         progress                  = 0;
	private DownloadTask   downloader                = null;
	private long           bytesReceived             = 0;
	private URI            uri                       = null;
	private HttpClient     httpClient                = null;
	private String         bufferFilePath            = null;
	private long           trackLength               = 0;
	private Object         lock                      = new Object();
	private NetworkMonitor networkMonitor            = null;
	private byte[]         header                    = null;

	//////////////////////// CONSTRUCTORS ////////////////////////

	/**
	 * This class does not manage the lifecycle of the HTTP client, so it must be closed manually.
	 *
	 * @param httpClient The HTTP client to use to request media chunks
	 * @param uri URI of the media dataSource to download
	 * @param header The header to write at the beginning of the buffer file
	 * @param pathBufferFile Path of the local file that will contain the downloaded data
	 * @param networkMonitor Monitor of the network connectivity, may be null
	 */
	private HttpBufferManager (HttpClient httpClient, URI uri, byte[] header,
			String pathBufferFile, NetworkMonitor networkMonitor)
	{
		if (httpClient == null)
		{
			throw new InvalidParameterException("Null httpClient are not supported.");
		}

		if (uri == null)
		{
			throw new InvalidParameterException("Null uri are not supported.");
		}

		if (pathBufferFile == null)
		{
			throw new InvalidParameterException("Null pathBufferFile are not supported.");
		}

		if (header == null)
		{
			throw new InvalidParameterException("Null header are not supported.");
		}

		this.httpClient = httpClient;
		this.uri = uri;
		this.bufferFilePath = pathBufferFile;

		// Init monitoring of network connectivity changes
		this.networkMonitor = networkMonitor;
		if (networkMonitor != null)
		{
			this.networkMonitor.setNetworkStateListener(new NetworkChangeListener());
		}

		// Copy the header
		this.header = new byte[header.length];
		System.arraycopy(header, 0, this.header, 0, header.length);
	}

	/**
	 * This class does not manage the lifecycle of the HTTP client, so it must be closed manually.<br />
	 * Convenience constructor that will call {@link HttpBufferManager}.
	 *
	 * @param httpClient The HTTP client to use to request media chunks
	 * @param url Url of the media dataSource to download
	 * @param header The header to write at the beginning of the buffer file
	 * @param pathBufferFile Path of the local file that will contain the downloaded data
	 * @param networkMonitor Monitor of the network connectivity, may be null
	 */
	public HttpBufferManager (HttpClient httpClient, String url, byte[] header,
			String pathBufferFile, NetworkMonitor networkMonitor) throws URISyntaxException
	{
		this(httpClient, new URI(url), header, pathBufferFile, networkMonitor);
	}

	//////////////////////// METHODS ////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startBuffering ()
	{
		try
		{
			this.downloader = new DownloadTask(this.uri);
			new Thread(this.downloader).start();

			if (this.networkMonitor == null || this.networkMonitor.isNetworkAvailable())
			{
				this.setState(BufferState.STARTED);
			}
			else
			{
				this.setState(BufferState.PAUSED);
			}
		}
		catch (Exception e)
		{
			this.notifyError(e, this.progress);
			this.setState(BufferState.STOPPED);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stopBuffering ()
	{
		if (this.downloader != null)
		{
			this.downloader.stop();
			this.downloader = null;
			this.setState(BufferState.STOPPED);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public BufferState getBufferState ()
	{
		return this.state;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setBufferProgressInterval (double interval)
	{
		this.progressInterval = interval;
	}

	private void setState (BufferState state)
	{
		if (state == null)
		{
			throw new IllegalStateException("BufferManager can't have a null state.");
		}
		else if (this.state == state)
		{
			return;
		}
		else if (this.state == BufferState.STOPPED)
		{
			IllegalStateException e = new IllegalStateException(
					"BufferManager can't change state after having entered stopped state.");
			this.notifyError(e, this.progress);
			throw e;
		}

		this.state = state;

		// A stop also wakes the paused download thread
		if (state != BufferState.PAUSED)
		{
			try
			{
				synchronized (this.lock)
				{
					// Wake up the thread that is waiting
					this.lock.notifyAll();
				}
			}
			catch (IllegalStateException e)
			{
				// Do nothing
			}
		}
		if (state == BufferState.STOPPED && this.downloader != null)
		{
			this.downloader.stop();
		}

		this.notifyStateChange(state, this.progress);
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// Getters/Setters
	// /////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getTrackLength ()
	{
		return trackLength + header.length;
	}

	private long downloadRange (URI source, OutputStream output, long from, long length)
			throws IOException
	{
		long received = 0;

		InputStream input = null;
		HttpGet request = new HttpGet(source);

		// Downloader timeout when there is a problem with the network
		BasicHttpParams httpParameters = new BasicHttpParams();
		request.setParams(httpParameters);
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);

		// Get the range with HTTP headers
		// NB: from param is inclusive, so to is specified as length - 1
		request.setHeader("Range", "bytes=" + from + "-" + (length - 1));

		// A failure to open or read the chunk goes to the download loop, which retries it
		input = openStream(request);

		try
		{
			if (input != null)
			{
				try
				{
					received = copyStream(input, output);
					if (this.bytesReceived == this.trackLength)
					{
						this.setState(BufferState.STOPPED);
					}
				}
				catch (FileNotFoundException e)
				{
					this.notifyError(e, this.progress);
					this.setState(BufferState.STOPPED);
				}
			}
		}
		finally
		{
			// Always close the stream
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					// do nothing
				}
			}
		}

		return received;
	}

	private long parseTrackLength (HttpResponse response)
	{
		try
		{
			Header length = response.getFirstHeader("Content-Range");
			if (length == null)
			{
				return 0;
			}

			String length_string = length.getValue();
			// Get everything after the last /
			int cs = length_string.lastIndexOf('/');
			return Integer.parseInt(length_string.substring(cs + 1));
		}
		catch (Exception e)
		{
			// could not parse, no information
			return 0;
		}
	}

	private InputStream openStream (HttpGet request) throws IOException, ClientProtocolException
	{
		HttpResponse res = null;
		InputStream input = null;

		try
		{
			res = this.httpClient.execute(request);
			final int code = res.getStatusLine().getStatusCode();
			if (code != HttpStatus.SC_OK && code != HttpStatus.SC_PARTIAL_CONTENT)
			{
				// Cancel the request to free the net connection
				consumeResponse(res);
				throw new IOException(
						"Url could not be resolved on Deezer servers. Received http response code: "
								+ code);
			}
			this.trackLength = parseTrackLength(res);
			// A whole body sent without Content-Range, by a server that ignores Range, gives its own length
			if (this.trackLength == 0 && code == HttpStatus.SC_OK)
			{
				this.trackLength = res.getEntity().getContentLength();
			}
			// Wrap the result stream into a GZIP decompressor in case we have
			// the corresponding header
			input = res.getEntity().getContent();
			Header contentEncoding = res.getFirstHeader("Content-Encoding");
			if ((contentEncoding != null) &&
					contentEncoding.getValue().equalsIgnoreCase("gzip"))
			{
				input = new GZIPInputStream(input);
			}
		}
		catch (IllegalStateException e)
		{
			// Cancel the request that was just issued so that we can release
			// the connection to the pool
			consumeResponse(res);
			throw e;
		}
		catch (IOException e)
		{
			consumeResponse(res);
			throw e;
		}

		return input;
	}

	private static void consumeResponse (HttpResponse res) throws IOException
	{
		if (res != null && res.getEntity() != null)
		{
			res.getEntity().consumeContent();
		}
	}

	private long copyStream (InputStream input, OutputStream output) throws IOException
	{
		long received = this.bytesReceived;

		final int BUFFER_SIZE = 50 * 1024;

		byte[] buffer = new byte[BUFFER_SIZE];
		int count = -1;

		while ((count = input.read(buffer)) != -1)
		{
			// File is empty so we prepend the file header if set
			if (this.bytesReceived == 0)
			{
				output.write(header);
			}
			this.bytesReceived += count;

			// Progress can only be computed once the track length is known
			if (this.trackLength != 0)
			{
				this.progress = 100 * (double) this.bytesReceived / this.trackLength;

				if (this.progress - this.lastReportedProgress >= this.progressInterval)
				{
					this.lastReportedProgress = this.progress;
					this.notifyProgress(this.lastReportedProgress);
				}
			}

			output.write(buffer, 0, count);
		}

		return this.bytesReceived - received;
	}

}

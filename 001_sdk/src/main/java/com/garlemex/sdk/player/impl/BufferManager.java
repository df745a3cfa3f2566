package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;
import com.garlemex.sdk.player.networkcheck.NetworkStateListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Manages the bufferization of a track.
 * 
 * Principle: In order to perform bufferisation, a file is created (if needed).
 * The bufferisation thread will try its best to keep feeding this file,
 * downloading the data by byte ranges.
 * 
 */
public final class BufferManager extends BufferListenerSupport {

    /**
     * HttpClient that will be used to retrieve the buffer data.
     */
    private HttpClient httpClient;

    /**
     * The uri from which we need to download the buffer data.
     */
    private final URI uri;

    /**
     * The complete file path of the buffer file.
     */
    private final String bufferFilePath;

    /**
     * The hearder that needs to be added on the buffer file.
     */
    private final byte[] header;

    /**
     * Number of bytes that are waited from the buffering.
     */
    private long bytesExpected;

    /**
     * Number of bytes currently recived from the buffering.
     */
    private long bytesReceived;

    private Downloader downloader;
    private BufferState state = BufferState.PAUSED;
    private final Object stateLock = new Object();

    // stats
    private double percentReceived;
    private double lastReportedPercent;
    private double progressStep = 3;

    private final NetworkStateChecker networkStateChecker;

    private BufferManager(HttpClient httpClient, URI uri, byte[] header, String pathBufferFile,
            NetworkStateChecker networkStateChecker) {

        if (httpClient == null) {
            throw new IllegalArgumentException("Null httpClient are not supported.");
        }

        if (uri == null) {
            throw new IllegalArgumentException("Null uri are not supported.");
        }

        if (header == null) {
            throw new IllegalArgumentException("Null header are not supported.");
        }

        if (pathBufferFile == null) {
            throw new IllegalArgumentException("Null pathBufferFile are not supported.");
        }

        this.httpClient = httpClient;
        this.uri = uri;
        this.bufferFilePath = pathBufferFile;
        this.networkStateChecker = networkStateChecker;

        if (networkStateChecker != null) {
            networkStateChecker.setNetworkStateListener(new NetworkListener());
        }
        
        // Copied so that later changes to the caller's array cannot alter what is written at the
        // head of the buffer file.
        this.header = new byte[header.length];
        System.arraycopy(header, 0, this.header, 0, header.length);
    }

    /**
     * Converts the string to a URI before delegating, so a malformed value fails here with
     * URISyntaxException; a null string is passed on as null and rejected by the main constructor.
     */
    public BufferManager(HttpClient xHttpClient, String xUri, byte[] xHeader,
            String xPathBufferFile, NetworkStateChecker networkStateChecker)
            throws URISyntaxException {

        this(xHttpClient, xUri == null ? null : new URI(xUri), xHeader, xPathBufferFile,
                networkStateChecker);
    }

    /**
     * The thread starts before any state is set; state begins as PAUSED, so the downloader waits
     * on stateLock until STARTED is set. Any failure while building the Downloader, such as an
     * uncreatable buffer file, is reported and leaves the manager STOPPED.
     */
    @Override
    public final void start() {

        try {
            this.downloader = new Downloader(this.uri);
            new Thread(this.downloader).start();

            if (this.networkStateChecker != null
                    && !this.networkStateChecker.isNetworkAvailable()) {
                setState(BufferState.PAUSED);
            } else {
                setState(BufferState.STARTED);
            }
        } catch (Exception e) {
            onBufferError(e, this.percentReceived);
            setState(BufferState.STOPPED);
        }
    }

    @Override
    public final void stop() {
        // Acts only once: the downloader reference is cleared, so a second call does nothing.
        if (this.downloader != null) {
            this.downloader.requestStop();
            this.downloader = null;
            setState(BufferState.STOPPED);
        }
    }

    private synchronized void setState(BufferState newState) {

        if (newState == null) {
            throw new IllegalStateException("BufferManager can't have a null state.");
        }

        // Repeating the current state is a no-op, so setting STOPPED while already STOPPED returns
        // here instead of throwing below.
        if (this.state == newState) {
            return;
        }

        // STOPPED is terminal: any other transition from it is reported to onBufferError and then
        // thrown.
        if (this.state == BufferState.STOPPED) {
            IllegalStateException internalError = new IllegalStateException(
                    "BufferManager can't change state after having entered stopped state.");
            onBufferError(internalError, this.percentReceived);
            throw internalError;
        }
        this.state = newState;

        // Wakes a downloader blocked in the paused wait.
        if (newState != BufferState.PAUSED) {
            try {
                synchronized (this.stateLock) {
                    this.stateLock.notifyAll();
                }
            } catch (IllegalStateException e) {
                // ignore
            }
        }
        if (newState == BufferState.STOPPED && this.downloader != null) {
            this.downloader.requestStop();
        }

        onBufferStateChange(newState, this.percentReceived);
    }

    /**
     * The buffer file size is the body length from Content-Range plus the header, e.g. a total of
     * 3000000 with a 128-byte header gives 3000128. It stays at the header length until a response
     * carrying Content-Range arrives.
     */
    @Override
    public final long getDuration() {
        return this.bytesExpected + this.header.length;
    }

    private final class Downloader implements Runnable {

        private final URI uri;

        private OutputStream output;

        private volatile boolean stopped;

        public Downloader(URI xUri) throws IOException {
            this.uri = xUri;

            // Progress counters restart for each new Downloader, so the header is written again at
            // the start of the file.
            lastReportedPercent = 0.0;
            bytesReceived = 0;

            File buffer_file = new File(bufferFilePath);

            if (!buffer_file.exists()) {
                boolean fileCreated = buffer_file.createNewFile();
                if (!fileCreated) {
                    throw new IOException("Impossible to create buffer file.");
                }
            }

            // FileOutputStream truncates an existing file, so earlier buffer content is discarded.
            this.output = new FileOutputStream(bufferFilePath);

        }

        public void requestStop() {
            this.stopped = true;
        }

        @Override
        public void run() {
            // Data is requested in 500000-byte ranges.
            final int numberOfBytesToDownload = 500000;
            final int retries = 3;
            int retryNo = 0;

            long downloadedByte = 0;
            long upperBound = downloadedByte + numberOfBytesToDownload;
            long downloadedCount = 0;

            while (!stopped && state != BufferState.STOPPED) {

                // wait while paused
                synchronized (stateLock) {
                    // Loops because a wakeup does not guarantee the state left PAUSED; an
                    // interrupt is reported and the wait resumes.
                    while (state == BufferState.PAUSED) {
                        try {
                            stateLock.wait();
                        } catch (InterruptedException e) {
                            onBufferError(e, percentReceived);
                        }
                    }
                }
                // A stop during the paused wait ends the loop before another range is fetched.
                if (stopped) {
                    break;
                }

                try {
                    downloadedCount = downloadRange(uri, output,
                            downloadedByte, upperBound);
                    // Any progress resets the retry count, so only consecutive failures count.
                    if (downloadedCount != 0) {
                        retryNo = 0;
                    }
                } catch (Exception e) {
                    // Failures while paused are not counted, since they follow a lost network.
                    if (state != BufferState.PAUSED) {

                        // The third consecutive failure stops the buffer.
                        if (++retryNo >= retries) {
                            onBufferError(e, percentReceived);
                            setState(BufferState.STOPPED);
                        }
                    }
                }
                // The next range starts where received data actually ended, so a short response is
                // continued rather than skipped.
                downloadedByte = bytesReceived;
                upperBound = downloadedByte + numberOfBytesToDownload;
            }

            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                onBufferError(e, percentReceived);
            }
            
            // Ensures the final state is STOPPED when the loop ends; if it already is, this
            // returns without effect.
            BufferManager.this.setState(BufferState.STOPPED);
        }
    }

    private long downloadRange(URI xUri, OutputStream aOutput, long begin, long end)
            throws IOException {
        long downloadedCount = 0;
        Exception error = null;

        HttpGet get = new HttpGet(xUri);

        BasicHttpParams params = new BasicHttpParams();
        get.setParams(params);
        // Both connect and read time out after 30 seconds.
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);

        // The Range end is inclusive, so begin 0 and end 500000 send "bytes=0-499999".
        get.setHeader("Range", "bytes=" + begin + "-" + (end - 1));

        // A failure to fetch or read the range is thrown to the run loop, which retries it and
        // stops the buffer only at the third failure in a row, or not at all while the network is
        // lost.
        InputStream input = this.execute(get);

        try {
            if (input != null) {
                downloadedCount = copyStream(input, aOutput);

                // Both counts exclude the header, so this marks the whole body as received.
                if (this.bytesReceived == this.bytesExpected) {
                    setState(BufferState.STOPPED);
                }
            }
        } catch (FileNotFoundException e) {
            error = e;
            onBufferError(error, this.percentReceived);
            setState(BufferState.STOPPED);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return downloadedCount;
    }

    /**
     * Reach the total size of the response from the Content-Range header
     * 
     * @param response
     *            The HttpResponse
     * @return the length of the response, 0 if not retrieved
     */
    private static long parseTotalLength(HttpResponse response) {
        long responseLenght = 0;
        try {
            final Header contentLength = response.getFirstHeader("Content-Range");
            if (contentLength == null) {
                return 0;
            }

            final String value = contentLength.getValue();
            // Takes the text after the last '/', e.g. "bytes 0-499999/3000000" gives 3000000. A
            // "*" total, a value above Integer.MAX_VALUE or any other parse failure yields 0.
            final String strTotalLenght = value.substring(value.lastIndexOf('/') + 1);
            final int totalLength = Integer.parseInt(strTotalLenght);
            responseLenght = totalLength;

        } catch (Exception e) {
            responseLenght = 0;
        }
        return responseLenght;
    }

    /**
     * Use embedded net client to download the song data
     * 
     * @param get
     * @return the content stream of the response
     * @throws ClientProtocolException
     * @throws IOException
     * @throws IllegalStateException
     */
    private InputStream execute(HttpGet get) throws IOException, ClientProtocolException {

        HttpResponse response = null;
        InputStream input = null;
        try {
            response = this.httpClient.execute(get);
            final int responseStatus = response.getStatusLine().getStatusCode();

            // Only 200 and 206 are accepted; any other status has its body consumed before
            // throwing.
            if ((responseStatus != HttpStatus.SC_OK) && (responseStatus != HttpStatus.SC_PARTIAL_CONTENT)) {
                consumeResponse(response);
                throw new HttpResponseException(responseStatus, "Track could not be downloaded");
            }

            // Overwritten on every response, so the latest Content-Range total wins. A whole body
            // sent without Content-Range, by a server that ignores Range, gives its own length.
            this.bytesExpected = parseTotalLength(response);
            if (this.bytesExpected == 0 && responseStatus == HttpStatus.SC_OK) {
                this.bytesExpected = response.getEntity().getContentLength();
            }
            input = response.getEntity().getContent();

            final Header contentEncoding = response.getFirstHeader("Content-Encoding");
            // The stream is decompressed, so byte counts refer to decoded data.
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                input = new GZIPInputStream(input);
            }
        } catch (IllegalStateException e) {
            consumeResponse(response);
            throw e;
        } catch (IOException e) {
            consumeResponse(response);
            throw e;
        }
        return input;
    }

    /**
     * Properly consume an HTTP response
     * 
     * @param response
     *            the response to consume
     * @throws IOException
     *             if an error occurs during response consumation
     */
    private static void consumeResponse(HttpResponse response) throws IOException {
        if (response != null && response.getEntity() != null) {
            response.getEntity().consumeContent();
        }
    }

    // Copies the stream into the buffer file, writing the header first and reporting progress
    private long copyStream(InputStream input, OutputStream output) throws IOException {
        final int bufferSize = 64 * 1024;
        byte[] buffer = new byte[bufferSize];
        int n = 0;
        long startBytes = this.bytesReceived;
        while ((n = input.read(buffer)) != -1) {
            // The header is written once, just before the first body bytes of the file.
            if (this.bytesReceived == 0) {
                output.write(this.header);
            }
            this.bytesReceived += n;
            if (this.bytesExpected != 0) {
                this.percentReceived = 100.0 * this.bytesReceived / this.bytesExpected;
                // Progress is reported only after it advances at least progressStep points: with
                // 3000000 expected, 90000 received reaches 3.0% and is reported.
                if (this.percentReceived - this.lastReportedPercent >= this.progressStep) {
                    this.lastReportedPercent = this.percentReceived;
                    this.onBufferProgress(this.lastReportedPercent);
                }
            }
            output.write(buffer, 0, n);
        }

        // Returns only the bytes copied by this call.
        return this.bytesReceived - startBytes;
    }

    private final class NetworkListener implements NetworkStateListener {

        @Override
        public void networkStateChanged(boolean isNetworkAvailable) {
            // Network changes are ignored after stopping, because leaving STOPPED throws. The check
            // and the change hold the lock that the downloader's own changes take.
            synchronized (BufferManager.this) {
                if (BufferManager.this.state == BufferState.STOPPED) {
                    return;
                }
                BufferManager.this.setState(isNetworkAvailable ? BufferState.STARTED : BufferState.PAUSED);
            }
        }

    }
}

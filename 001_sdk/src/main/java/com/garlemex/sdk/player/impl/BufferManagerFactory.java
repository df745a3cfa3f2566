/*
 * Builds buffer managers that all share one HTTP client, one buffer file path and one optional
 * network checker, so each manager it creates downloads into the same file.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

public final class BufferManagerFactory {
    private final String bufferFilePath;
    private final NetworkStateChecker networkStateChecker;
    private final HttpClient httpClient;

    public BufferManagerFactory(String filePath, NetworkStateChecker networkStateChecker) {
        // Created once per factory and handed to every manager it builds.
        this.httpClient = new DefaultHttpClient(new BasicHttpParams());
        this.bufferFilePath = filePath;
        this.networkStateChecker = networkStateChecker;
    }

    public final BufferedStream createBufferManager(String uri, byte[] header) throws ClientProtocolException,
            URISyntaxException, IOException {
        // A malformed uri throws URISyntaxException; a null uri, header or path throws
        // IllegalArgumentException.
        return new BufferManager(this.httpClient, uri, header, this.bufferFilePath,
                this.networkStateChecker);
    }

}

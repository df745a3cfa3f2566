package com.garlemex.sdk.network.utils;

import android.os.Bundle;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This is the class responsible for the Http/Https calls.
 */
public class HttpRequester {
    
    private static final String TAG                          = HttpRequester.class.getSimpleName();

    /**
     * The user-agent sent with each HTTP request.
     */
    private final String userAgent;

    /**
     * Constructor of the Http client.
     * 
     * @param userAgent
     *            The user-agent sent with each request.
     */
    public HttpRequester(final String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Makes a request to the given endpoint.
     * 
     * @param endpoint
     *            the url of the endpoint
     * @param verbs
     *            the HTTP method: GET, POST or DELETE
     * @param params
     *            The parameters for the request.
     * @return the response body as a string.
     * @throws IOException
     *             if the request fails.
     */
    public final String request(final String endpoint, final String verbs, final Bundle params) throws IOException {
        return doRequest(endpoint, verbs, params);
    }

    /**
     * Sets up the necessary request settings.
     * 
     * @param endpoint
     *            the url of the endpoint
     * @param method
     *            the HTTP method: GET, POST or DELETE
     * @param parameters
     *            The parameters for the request.
     * @return the request result as string
     * @throws IOException
     *             if the request fails.
     */
    private String doRequest(final String endpoint, final String method, final Bundle parameters) throws IOException {
        final HttpURLConnection connection;

        final StringBuilder urlBuilder = new StringBuilder(endpoint);

        // Switching on a null method throws NullPointerException; any verb other than GET, DELETE
        // or POST is rejected before a connection is opened.
        switch (method) {
            case "GET":
            case "DELETE": {
                // GET and DELETE carry every parameter in the query string; an empty or null
                // bundle still leaves a trailing '?'.
                urlBuilder.append('?').append(NetworkUtils.toQueryString(parameters));
                connection = openConnection(urlBuilder.toString(), userAgent);
                // Must run before the first stream is requested, since the method can't change
                // once connected.
                connection.setRequestMethod(method);
                break;
            }
            case "POST": {
                // Reserved parameters go in the query string, the others in the request body.
                final Bundle postParameters = NetworkUtils.getReservedParams(parameters);
                final Bundle requestBody = NetworkUtils.getNonReservedParams(parameters);
                urlBuilder.append('?').append(NetworkUtils.toQueryString(postParameters));
                connection = openPostConnection(urlBuilder.toString(), userAgent, requestBody);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown HTTP method : " + method);
        }

        String result = null;
        // For status codes of 400 and up getInputStream throws, so the error body is read instead
        // and returned as an ordinary string. A failure with no response has no error body and is
        // thrown.
        try {
            result = NetworkUtils.readStream(connection.getInputStream());
        } catch (IOException e) {
            if (connection.getErrorStream() == null) {
                throw e;
            }
            result = NetworkUtils.readStream(connection.getErrorStream());
        }

        return result;
    }

    private static HttpURLConnection openConnection(final String endpoint, final String userAgent) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();

        // The connection isn't connected yet, so callers can still set the method and other
        // properties.
        connection.setRequestProperty("User-Agent", userAgent);

        return connection;
    }

    private static HttpURLConnection openPostConnection(final String endpoint, final String userAgent, final Bundle parameters)
        throws IOException {
        final HttpURLConnection connection = openConnection(endpoint, userAgent);

        connection.setRequestMethod("POST");
        // Output must be enabled before connect() and getOutputStream(), or writing the body
        // fails.
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.connect();
        PrintWriter print = new PrintWriter(new OutputStreamWriter(connection.getOutputStream()));
        try {
            print.println(NetworkUtils.toQueryString(parameters));
            print.flush();
        } catch (final Exception exception) {
            // Write errors are ignored; the connection is returned as is.
            return connection;
        } finally {
            // Closing the writer closes the output stream and ends the body, which has to happen
            // before the response is read.
            print.close();
        }

        return connection;
    }
}

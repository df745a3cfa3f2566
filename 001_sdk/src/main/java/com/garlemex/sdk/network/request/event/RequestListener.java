package com.garlemex.sdk.network.request.event;

/**
 * Receives the outcome of a request, tagged with the request id.
 */
public interface RequestListener {

    /**
     * The request succeeded.
     *
     * @param response the server's response text
     * @param requestId an identifier of the request whose call back you are receiving
     */
    void onComplete(String response, Object requestId);

    /**
     * The request failed.
     *
     * @param exception the failure
     * @param requestId an identifier of the request whose call back you are receiving
     */
    void onException(Exception exception, Object requestId);
}

package com.garlemex.sdk.player.exception;

/**
 * Exception thrown when the same account starts playing on another device.
 */
public class StreamLimitationException extends DeezerPlayerException {

    public StreamLimitationException() {
        super("Stream limitation: the account plays elsewhere");
    }
}

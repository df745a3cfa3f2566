package com.garlemex.sdk.player.exception;

/**
 * Exception thrown when a single-use (radio) stream token is decoded again.
 */
public class StreamTokenAlreadyDecodedException extends InvalidStreamTokenException {

    public StreamTokenAlreadyDecodedException() {
        super("Stream token already decoded");
    }
}

package com.garlemex.sdk.player.exception;

/**
 * Exception thrown when the streamToken is invalid.
 *
 */
public class InvalidStreamTokenException extends DeezerPlayerException {

    /**
     * Instantiate an {@link InvalidStreamTokenException}.
     */
    public InvalidStreamTokenException() {
        // Public callers always get this fixed message; subclasses can pass their own through the
        // protected constructor.
        this("Invalid Stream Token");
    }

    /**
     * Instantiate an {@link InvalidStreamTokenException}.
     *
     * @param detailMessage the detail message
     */
    protected InvalidStreamTokenException(String detailMessage) {
        super(detailMessage);
    }
}

package com.garlemex.sdk.player.exception;

/**
 * Base of the exceptions of the players.
 */
public class DeezerPlayerException extends Exception {

    /**
     * @param detailMessage the detail message
     */
    public DeezerPlayerException(String detailMessage) {
        super(detailMessage);
    }
}

package com.garlemex.sdk.player.exception;

/**
 * Exception thrown when no more player can be created.
 */
public class TooManyPlayersExceptions extends DeezerPlayerException {

    public TooManyPlayersExceptions() {
        super("Too many players");
    }
}

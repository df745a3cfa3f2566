package com.garlemex.sdk.player.exception;

/**
 * Exception thrown when the stream of a song may not be played.
 */
public class NotAllowedToPlayThatSongException extends DeezerPlayerException {

    public NotAllowedToPlayThatSongException() {
        super("Not allowed to play that song");
    }
}

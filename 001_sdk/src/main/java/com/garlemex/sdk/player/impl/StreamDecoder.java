package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.exception.InvalidStreamTokenException;
import com.garlemex.sdk.player.exception.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.player.exception.StreamTokenAlreadyDecodedException;

/**
 * Interface used to decode stream tokens.
 *
 */
public interface StreamDecoder {
    
    /**
     * Attempt to decode a stream token using the platform specific
     * native code implementation.
     *
     * On error an exception will be thrown:
     *
     *   {@link StreamTokenAlreadyDecodedException}: A radio token can only be
     *     decoded once. If this token was already used for a radio it will 
     *     throw this error.
     *   {@link InvalidStreamTokenException}: The library is unable to
     *     process the token.
     *   {@link NotAllowedToPlayThatSongException}: The token was not
     *     provided or was set to false.
     * 
     * @param token the stream token
     * @param url the second value passed to the native decoder
     * @param playerId the player id
     *
     * @throws StreamTokenAlreadyDecodedException thrown if a radio token was
     *     already decoded
     * @throws InvalidStreamTokenException the provide token is invalid
     */
     void decode(String token, String url, int playerId)
            throws StreamTokenAlreadyDecodedException,
            InvalidStreamTokenException, NotAllowedToPlayThatSongException;

    /**
     * Get the URL decoded for the stream token.
     * 
     * @param playerId the player id
     * @return the decoded url
     */
     String getUrl(int playerId);

    /**
     * Get the stream mode for the stream token.
     * 
     * @param playerId the player id
     * @return the stream mode
     */
     StreamMode getStreamMode(int playerId);

    /**
     * Determine if url is concrete or a preview.
     *
     * @return true if it is a preview url
     */
    boolean isPreviewUrl(int playerId);

    /**
     * Stream modes
     * @see {@link StreamDecoder}
     */
    enum StreamMode {
        /**
         * Stream from song
         */
        MOD(0),
        /**
         * Stream from radio
         */
        RADIO(1);
        private final int value;

        /**
         * Construction
         *
         * @param value the value of the stream mode
         */
        StreamMode(int value) {
            this.value = value;
        }

        /**
         * Get the value of the stream mode
         *
         * @return the value of the stream mode
         */
        public final int getValue() {
            return value;
        }
    }
}

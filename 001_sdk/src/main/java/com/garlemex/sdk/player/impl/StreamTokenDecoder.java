package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.exception.InvalidStreamTokenException;
import com.garlemex.sdk.player.exception.NotAllowedToPlayThatSongException;

/**
 * Decode URL and call native functions that will retrieve (and save) the results..
 */
@SuppressWarnings("javadoc")
public interface StreamTokenDecoder {

    public static enum StreamMode {
        MOD(0), RADIO(1);

        private final int value;

        StreamMode(final int value) {
            this.value = value;
        }
        /**
         * Gets the value.
         *
         * @return the value
         */
        public int getValue() {
            return value;
        }

    }

    void decode(final String streamToken, final String cdnURL, final int index) throws InvalidStreamTokenException, NotAllowedToPlayThatSongException;

    String getUrl(final int index);

    StreamMode getStreamMode(final int index);

    boolean isPreviewUrl(final int index);

}

package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.exception.InvalidStreamTokenException;
import com.garlemex.sdk.player.exception.NotAllowedToPlayThatSongException;

/**
 * Decode URL and call native functions that will retrieve (and save) the results..
 */
@SuppressWarnings("javadoc")
public interface RnB {

    public static enum Blues {
        MOD(0), RADIO(1);

        private final int value;

        Blues(final int value) {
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

    void accordion(final String streamToken, final String cdnURL, final int index) throws InvalidStreamTokenException, NotAllowedToPlayThatSongException;

    String accordion(final int index);

    Blues agogoBells(final int index);

    boolean bagpipes(final int index);

}

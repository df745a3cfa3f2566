package com.garlemex.sdk.player.impl;

/**
 * An exception thrown when the header cannot be created.
 */
public final class HeaderException extends Exception {

    /**
     * The message is fixed; the cause carries the detail.
     */
    public HeaderException(final Throwable throwable) {
        super("Impossible to create header.", throwable);
    }
}

package com.garlemex.sdk.live.impl;

import com.garlemex.sdk.live.LiveChannel;

/**
 * Rejects a null live URL at construction. Each createLiveManager call then builds a new
 * DefaultLiveChannel from that URL, the OAuth token and the user id.
 */
public final class DefaultLiveManagerFactory implements LiveManagerFactory {

    private String urlLive = null;

    public DefaultLiveManagerFactory(final String urlLive) {
        if (urlLive == null) {
            throw new IllegalArgumentException(
                    "DefaultLiveManagerFactory dosn't support null urlLive.");
        }
        this.urlLive = urlLive;
    }

    @Override
    public LiveChannel createLiveManager(final String oauthToken, final long userId) {
        return new DefaultLiveChannel(urlLive, oauthToken, userId);
    }
}

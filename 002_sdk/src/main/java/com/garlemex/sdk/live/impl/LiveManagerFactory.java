/*
 * Builds the live channel for an OAuth token and a user id.
 */
package com.garlemex.sdk.live.impl;

import com.garlemex.sdk.live.LiveChannel;

public interface LiveManagerFactory {

    public LiveChannel createLiveManager(String oauthToken, long userId);

}

/*
 * Contract for a live event source that is started and given a listener.
 */
package com.garlemex.sdk.live.impl;

import com.garlemex.sdk.live.event.LiveEventListener;

public interface LiveEventSource {

    public void start();

    public void setListener(LiveEventListener liveEventListener);
}

package com.garlemex.sdk.network.live.event;

/**
 * An event received from the Live Service.
 */
public interface LiveEvent {
}

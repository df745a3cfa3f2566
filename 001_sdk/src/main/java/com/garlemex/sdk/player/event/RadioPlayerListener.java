package com.garlemex.sdk.player.event;

/**
 * Told of the events of a radio player, also when the radio refuses one more skip.
 */
public interface RadioPlayerListener extends PlayerWrapperListener {

    void onTooManySkipsException();
}

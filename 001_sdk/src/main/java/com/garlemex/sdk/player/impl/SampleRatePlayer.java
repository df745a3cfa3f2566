/*
 * Declares a player that is set up from a file path or from a song with sample and bit rates, then
 * driven by play, seek, pause, stop and release.
 */
package com.garlemex.sdk.player.impl;

@SuppressWarnings("javadoc")
public interface SampleRatePlayer {

    void setFilePath(String filePath);

    int getUniquePlayerId();

    void init(long songID, int sampleRate, int bitRate);

    void setTrackLength(long length);

    void play();

    void seek(long position) throws IndexOutOfBoundsException;

    void pause();

    void stop();

    long getPosition();

    long getTrackDuration();

    void setNativePlayerListener(PlayerListener nativeplayer);

    void setPlayerProgressInterval(long interval);

    int getId();

    void release();

    boolean setStereoVolume(float left, float right);

    int getAudioSessionId();
}

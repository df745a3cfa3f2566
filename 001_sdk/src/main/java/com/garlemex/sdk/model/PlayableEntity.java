package com.garlemex.sdk.model;

/**
 * An entity that can be played from Deezer.
 */
public interface PlayableEntity extends DeezerEntity {

    /**
     * Default encoding bitrate to be used when no information is given.
     */
    int DEFAULT_ENCODING_BITRATE_KBPS = com.garlemex.sdk.player.DurationUtils.BitRate.ENCODING_BITRATE_128.getBitRateKbps();

    /**
     * @return the stream token
     */
    String getStreamToken();

    /**
     * Get the encoding bit-rate of this playable entity in Kbps.
     *
     * @return The encoding bit-rate(Mp3 format) of this playable entity in Kbps.
     */
    int getEncodingBitRateKbps();

    /**
     * @return the track 30s preview URL
     */
    String getPreviewUrl();

}

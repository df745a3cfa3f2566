package com.garlemex.sdk.player.impl;

import android.content.Context;

import com.garlemex.sdk.player.exception.InvalidStreamTokenException;
import com.garlemex.sdk.player.exception.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.player.exception.StreamTokenAlreadyDecodedException;

import java.util.HashSet;
import java.util.Set;

/**
 * Decodes stream tokens using the native library
 */
public class URLDecoderImpl implements StreamDecoder {

    /** store of all decoded stream tokens */
    private final Set<String> decodedTokens = new HashSet<String>();
    
    private Context context;

    /**
     * Constructor
     *
     * @param context the application context
     */
    public URLDecoderImpl(Context context) {
        this.context = context;
    }

    @Override
    public final void decode(String streamToken, String appId, int playerId)
            throws InvalidStreamTokenException,
                NotAllowedToPlayThatSongException {
        if (streamToken == null) {
            throw new NotAllowedToPlayThatSongException();
        } else if ("false".equals(streamToken)) {
            throw new NotAllowedToPlayThatSongException();
        }
        int result = cDecode(streamToken, appId, playerId, context);
        if (toStreamMode(cgetStreamMode(playerId)) == StreamMode.RADIO 
                && decodedTokens.contains(streamToken)) {
            throw new StreamTokenAlreadyDecodedException();
        }
        decodedTokens.add(streamToken);
        if (result == -1) {
            throw new IllegalArgumentException(
                    "RealPlayerId was never initialized.");
        } else if (result == -2) {
            throw new InvalidStreamTokenException();
        }
    }

    @Override
    public final String getUrl(int playerId) {
        String r = cgetUrl(playerId);
        if (r == null) {
            throw new IllegalArgumentException(
                    "NativePlayer id didn't match any streamToken or " +
                    "was never initialized.");
        } else {
            return r;
        }
    }

    /**
     * Convert native stream mode to Java enum
     *
     * @param mode the mode to convert to StreamMode
     * @return the converted stream mode
     */
    private static StreamMode toStreamMode(int mode) {
        switch (mode) {
        default:
            return StreamMode.RADIO;
        case 0:
            return StreamMode.MOD;
        }
    }

    @Override
    public final StreamMode getStreamMode(int playerId) {
        int r = cgetStreamMode(playerId);
        if (r == -1) {
            throw new IllegalArgumentException(
                    "NativePlayer id didn't match any streamToken or " +
                    "was never initialized");
        } else {
            return toStreamMode(r);
        }
    }

    @Override
    public final boolean isPreviewUrl(int playerId) {
        int result = cIsPreviewUrl(playerId);
        if (result == -1) {
            throw new IllegalArgumentException(
                    "NativePlayer id didn't match any streamToken or " +
                    "was never initialized");
        }
        if (result == 1) {
            return true;
        }
        return false;
    }

    /**
     * Method used to decode a stream token
     *
     * @param streamToken the stream token
     * @param appId the second value passed to the decoder
     * @param playerId the player id returned by player init
     * @return -2 if the token is not accepted
     *         -1 if player id not initialized
     */
    private native int cDecode(String streamToken, String appId, 
            int playerId, Context c);

    /**
     * Get url associated with player id or null
     *
     * @param playerId the player id returned by player init
     * @return null if not found otherwise returns the url
     */
    private native String cgetUrl(int playerId);

    /**
     * Get the stream mode for the related player id.
     *
     * @param playerId the player id returned by player init
     * @return -1      player id not found
     *          0      mod stream
     *          Default radio
     */
    private native int cgetStreamMode(int playerId);

    /**
     * Determine if the url is a preview url.
     *
     * @param playerId the player id returned by player init
     * @return -1 unknown, 1 for a preview url
     */
    private native int cIsPreviewUrl(int playerId);
}

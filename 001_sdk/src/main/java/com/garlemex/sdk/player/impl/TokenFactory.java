/*
 * Builds a binary header for a song request. A text token is formed from the MD5 of the absolute
 * song id, the device id and the current time, and then encrypted with AES under a 16-byte key
 * mixed from the app id and the device id. Four bytes are put in front of the result. resize first
 * brings the key inputs to fixed lengths, and any crypto or encoding failure is rethrown as
 * HeaderException.
 */
package com.garlemex.sdk.player.impl;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The default implementation of the {@link HeaderBuilder} interface.
 *
 */
public final class TokenFactory implements HeaderBuilder {

    /** The application context */
    private Context context;

    /**
     * Constructor
     *
     * @param context the application context
     */
    public TokenFactory(Context context) {
        this.context = context;
    }

    @Override
    public final byte[] buildHeader(long songId, String appId) throws HeaderException {
        String token;
        String deviceId;
        try {

            deviceId = com.garlemex.sdk.network.utils.NetworkUtils.getDeviceId(context);
            // The token reads "md5:deviceId:millis+". Because of Math.abs, song ids 5 and -5 give
            // the same first part.
            token = String.format("%s:%s:%s+",
                    com.garlemex.sdk.network.utils.NetworkUtils.md5(
                            String.valueOf(Math.abs(songId))),
                    deviceId,
                    String.valueOf(System.currentTimeMillis()));

        // Convert items to bytes
        byte[] rawToken = token.getBytes();
        byte[] rawAppId = appId.getBytes("UTF-8");
        byte[] rawDeviceId = deviceId.getBytes("UTF-8");
        
        // Prepare keys
        rawAppId = resize(rawAppId, 24);
        // After resizing, the app id has 24 bytes and the device id has 16, so the indices used
        // below stay in range.
        rawDeviceId = resize(rawDeviceId, 16);

        // XOR bytes (we only need 16 bytes)
        byte[] key = new byte[16];
        for (int i = 0; i < key.length; i++) {
            // Key byte i is the app id byte at 8+i XOR the device byte at 15-i. For example, i=0
            // pairs bytes 8 and 15, and i=15 pairs bytes 23 and 0, so the first eight app id bytes
            // never reach the key.
            key[i] = (byte)
                    (rawAppId[8 + i] ^ rawDeviceId[15 - i]);
        }

        // Run through AES
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] section1 = cipher.doFinal(rawToken);

        // Create binary object
        byte[] section2 = new byte[section1.length + 4];
        section2[0] = 10;
        section2[1] = 11;
        section2[2] = 12;
        // The ciphertext length plus 10 is stored in one byte. A 48-byte ciphertext gives 58, and
        // sums above 127 wrap negative.
        section2[3] = (byte) (10 + section1.length);

        System.arraycopy(section1, 0, section2, 4, section1.length);

        // Return result as token
        return section2;

        } catch (BadPaddingException | IllegalBlockSizeException |
                NoSuchPaddingException | UnsupportedEncodingException |
                NoSuchAlgorithmException | InvalidKeyException e) {
            throw new HeaderException(e);
        }
    }

    /**
     * Resize operation
     */
    private static byte[] resize(byte[] data, int length) {
        // already the requested length
        if (data.length == length) return data;
        // Resize/pad with zeroes
        byte[] resized = new byte[length];
        // Copy old data to new
        if (data.length > length) {
            // A longer input keeps only its first length bytes.
            System.arraycopy(data, 0, resized, 0, length);
        } else {
            Arrays.fill(resized, (byte) 0);
            // A shorter input is right-aligned behind zeros. For example, a 10-byte device id
            // fills positions 6 to 15 of 16.
            System.arraycopy(data, 0, 
                    resized, length - data.length, data.length);
        }
        return resized;
    }
}

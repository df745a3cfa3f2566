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
 * Encrypts the request parameters of a song with AES.
 */
public final class EncryptedHeaderBuilder implements HeaderBuilder {

    private final Context context;

    /**
     * Constructor.
     *
     * @param context the application context
     */
    public EncryptedHeaderBuilder(final Context context) {
        this.context = context;
    }

    @Override
    public byte[] buildHeader(final long songID, final String streamToken)
            throws HeaderException {
        try {
            // get unique ID for current device
            final String uniqueID = com.garlemex.sdk.network.utils.NetworkUtils.getDeviceId(context);

            // get current timestamp
            final long currentTime = System.currentTimeMillis();

            // Then put it into the string  <song>:<uniqueID>:<timestamp>+
            final String requestParametersString = com.garlemex.sdk.network.utils.NetworkUtils.md5(String.valueOf(Math.abs(songID))) + ':' + uniqueID + ':'
                    + currentTime + '+';

            /*************************************************
             ********* Encryption 
             ************************************************/
            final byte[] streamTab = streamToken.getBytes("UTF-8");
            final byte[] uniqueIDTab = uniqueID.getBytes("UTF-8");
            // Normalize streamTab and uniqueIDs tab arrays
            final byte[] normalizedStreamTab = resize(streamTab, 24);
            final byte[] normalizedUUIDTab = resize(uniqueIDTab, 16);
            // Fill the 16 bytes long AES key
            final byte[] key = new byte[16];
            for (int i = 0; i < 16; i++) {
                key[i] = (byte) (normalizedStreamTab[8 + i] ^ normalizedUUIDTab[15-i]);
            }
            // Create the key spec
            final SecretKeySpec aesKey = new SecretKeySpec(key,"AES");
            // Gets the default AES Cipher
            final Cipher cipher = Cipher.getInstance("AES");
            // Initialize the cipher for encryption
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);
            // Do the encryption of the parameters
            final byte[] encrypted =   cipher.doFinal(requestParametersString.getBytes(com.garlemex.sdk.a.SdkUtils.UTF_8));
            // Create final result with prefix (4 bytes) and encrypted data

            final byte[] res = new byte[4 + encrypted.length];
            res[0] = 0xa;
            res[1] = 0xb;
            res[2] = 0xc;
            res[3] = (byte) (0xa + encrypted.length);
            System.arraycopy(encrypted, 0, res, 4, encrypted.length);
            return res;
            // Error handling (can't encrypt the parameters)
        } catch (final BadPaddingException e) {
            throw new HeaderException(e);
        } catch (final IllegalBlockSizeException e) {
            throw new HeaderException(e);
        } catch (final NoSuchPaddingException e) {
            throw new HeaderException(e);
        } catch (final UnsupportedEncodingException e) {
            throw new HeaderException(e);
        } catch (final NoSuchAlgorithmException e) {
            throw new HeaderException(e);
        } catch (final InvalidKeyException e) {
            throw new HeaderException(e);
        }

    }

    private static byte[] resize(final byte[] old, final int newSize) {
        if (old.length == newSize) {
            return old;
        }
        // Create the resized array
        final byte[] resized = new byte[newSize];
        if (old.length > newSize) {
            System.arraycopy(old, 0, resized, 0, newSize);
        } else {
            Arrays.fill(resized, (byte) 0);
            System.arraycopy(old, 0, resized, newSize - old.length, old.length);
        }
        return resized;
    }
}

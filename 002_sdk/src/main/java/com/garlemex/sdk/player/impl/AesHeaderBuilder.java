/*
 * Builds an encrypted header for a song buffer file. It joins the MD5 of the song ID, the device
 * ID and the current time into one string, encrypts it with AES under a 16-byte key mixed from the
 * stream token and the device ID, and puts four prefix bytes in front. Each checked encryption or
 * encoding failure is rethrown as HeaderException.
 */
package com.garlemex.sdk.player.impl;

import android.content.Context;

import com.garlemex.sdk.network.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AesHeaderBuilder implements HeaderBuilder
{

	//////////////////////// ATTRIBUTES ////////////////////////

	/** The application context */
	private Context context = null;

	//////////////////////// CONSTRUCTORS ////////////////////////

	/**
	 * Instantiates a new AES header builder.
	 *
	 * @param context Application context
	 */
	public AesHeaderBuilder (Context context)
	{
		this.context = context;
	}

	//////////////////////// METHODS ////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] buildHeader (long songId, String streamToken) throws HeaderException
	{
		try
		{
			String sid = NetworkUtils.getDeviceId(this.context);
			// The current time is part of the encrypted text, so two calls for the same song give
			// different headers.
			String time = String.valueOf(System.currentTimeMillis());
			String part1 = NetworkUtils.md5(String.valueOf(songId));
			String part2 = sid;
			String part3 = time;
			// The result has the form md5:deviceId:millis with a trailing plus sign.
			String targetString = part1 + ":" + part2 + ":" + part3 + "+";

			// This uses the platform default charset, unlike the two UTF-8 conversions below.
			byte[] targetBytes = targetString.getBytes();
			byte[] streamTokenBytes = streamToken.getBytes("UTF-8");
			byte[] sidBytes = sid.getBytes("UTF-8");

			// ensure the byte array lengths are expected
			streamTokenBytes = resizeBytes(streamTokenBytes, 24);
			// Both arrays must reach these sizes: the key loop reads token bytes 8 to 23 and sid
			// bytes 0 to 15.
			sidBytes = resizeBytes(sidBytes, 16);

			// Each key byte XORs a token byte with a sid byte taken from the end. For example, i=0
			// pairs token[8] with sid[15], and i=15 pairs token[23] with sid[0].
			byte[] key = new byte[16];
			for (int i = 0; i < key.length; i++)
			{
				byte val1 = streamTokenBytes[8 + i];
				byte val2 = sidBytes[sidBytes.length - 1 - i];
				key[i] = (byte) (val1 ^ val2);
			}
			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			byte[] buff = cipher.doFinal(targetBytes);

			byte[] headerData = new byte[4 + buff.length];
			headerData[0] = 10;
			headerData[1] = 11;
			headerData[2] = 12;
			// The fourth byte is ten plus the ciphertext length, cast to a byte. A 48-byte
			// ciphertext gives 58.
			headerData[3] = (byte) (10 + buff.length);
			System.arraycopy(buff, 0, headerData, 4, buff.length);
			return headerData;
		}
		catch (BadPaddingException e)
		{
			throw new HeaderException(e);
		}
		catch (InvalidKeyException e)
		{
			throw new HeaderException(e);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new HeaderException(e);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new HeaderException(e);
		}
		catch (NoSuchPaddingException e)
		{
			throw new HeaderException(e);
		}
		catch (IllegalBlockSizeException e)
		{
			throw new HeaderException(e);
		}
	}

	/** Truncates, or left-pads with zeros, the given bytes to the given size. */
	private static byte[] resizeBytes (byte[] bytes, int newSize)
	{
		// When the array already has the right size, the same array is returned without a copy.
		if (bytes.length == newSize)
		{
			return bytes;
		}
		else
		{
			byte[] res = new byte[newSize];
			if (bytes.length > newSize)
			{
				System.arraycopy(bytes, 0, res, 0, newSize);
			}
			else
			{
				Arrays.fill(res, (byte) 0);
				// Short input is right-aligned. For example, 3 bytes resized to 16 give 13 zero
				// bytes followed by the 3 bytes.
				System.arraycopy(bytes, 0, res, newSize - bytes.length, bytes.length);
			}

			return res;
		}
	}

}

package com.renvaro.utilities;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * PBKDF2 with HMAC assembled from MessageDigest. The 64-byte block size and 20-byte output length
 * are fixed, not read from the chosen algorithm.
 */
public final class PBKDF2
{	
	private PBKDF2()
	{
	}
	
	private static final String _encoding = "UTF-8";
	/**
	 * HMAC inner and outer pad bytes. Each is XORed into every byte of the 64-byte key block.
	 */
	private static final byte _ipad = (byte)0x36;
	private static final byte _opad = (byte)0x5C;
	
	/**
	 * Derives a key of the specified length from the passed in password string
	 * (converted to bytes using UTF-8) and salt byte array, with the specified number of iterations.
	 * 
	 * @param hashAlgorithm  the name of the hash algorithm; it must produce a 20-byte digest, e.g. "SHA-1"
	 * @param password  the password string
	 * @param salt  the salt byte array
	 * @param iterationCount  the number of times the same hash operation is performed to strengthen the computation required to brute force the resulting hash
	 * @param desiredKeyLength  The desired length of the output hashed key in bytes
	 * @return  the derived key bytes
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 */
	public static byte[] getBytes(
			final String hashAlgorithm,
			final String password,
			final byte[] salt,
			final int iterationCount,
			final int desiredKeyLength
		) throws UnsupportedEncodingException, NoSuchAlgorithmException
	{
		return PBKDF2.getBytes(hashAlgorithm, password.getBytes(_encoding), salt, iterationCount, desiredKeyLength);
	}
	
	/**
	 * Derives a key of the specified length from the passed in password byte array
	 * and salt byte array, with the specified number of iterations.
	 * <p>The password is used as the HMAC key and the salt followed by the block index as the
	 * initial message; each iteration's output is XORed into the result block.</p>
	 * @param hashAlgorithm  the name of the hash algorithm; it must produce a 20-byte digest, e.g. "SHA-1"
	 * @param password  a password byte array
	 * @param salt  the salt byte array
	 * @param iterationCount  the number of times the same hash operation is performed to strengthen the computation required to brute force the resulting hash
	 * @param desiredKeyLength  The desired length of the output hashed key in bytes
	 * @return  the derived key bytes
	 * @throws NoSuchAlgorithmException
	 */
	public static byte[] getBytes(
			final String hashAlgorithm,
			final byte[] password,
			final byte[] salt,
			final int iterationCount,
			final int desiredKeyLength
		) throws NoSuchAlgorithmException
	{
		// Fixed at 20 rather than taken from the digest, so the algorithm must produce exactly 20
		// bytes.
		final int hLen = 20;
		// Ceiling division. For example, 32 bytes needs (32 + 19) / 20 = 2 blocks, giving 40 bytes
		// that are trimmed later. A length of 0 gives 0 blocks and an empty key.
		final int l = ((desiredKeyLength + hLen) - 1) / hLen;
		
		// Holds the salt followed by a 4-byte big-endian block index that starts at zero.
		final byte[] ibytes = new byte[salt.length + 4];
		System.arraycopy(salt, 0, ibytes, 0, salt.length);
		final byte[] res = new byte[l * hLen];
		byte[] p = password;
		
		int j;
		
		MessageDigest iMD;
		MessageDigest oMD;
		
		iMD = getHash(hashAlgorithm);
		oMD = getHash(hashAlgorithm);
		
		// Keys over 64 bytes are hashed first. Shorter keys are zero-padded by copying into tmp.
		if (p.length > 64)
		{
			p = iMD.digest(p);
		}
		
		final byte[] innerPadding = new byte[64];
		final byte[] outerPadding = new byte[64];
		final byte[] tmp = new byte[64];
		
		System.arraycopy(p, 0, tmp, 0, p.length);
		for (int i = 0; i < 64; i++)
		{
			innerPadding[i] = (byte)(tmp[i] ^ _ipad);
			outerPadding[i] = (byte)(tmp[i] ^ _opad);
		}
		
		for (int i = 0, offset = 0; i < l; offset += hLen, i++)
		{
			// Incremented before use, so the first block uses index 1.
			incrementBigEndianIndex(ibytes, salt.length);
			byte[] u = ibytes;
			// u starts as salt plus index, and each iteration's output is XORed into this block.
			// An iterationCount of 0 leaves the block all zero.
			for (j = 0; j < iterationCount; j++)
			{
				iMD.reset();
				iMD.update(innerPadding, 0, innerPadding.length);
				iMD.update(u, 0, u.length);
				final byte[] digest = iMD.digest();
				oMD.reset();
				oMD.update(outerPadding, 0, 64);
				oMD.update(digest, 0, digest.length);
				u = oMD.digest();
				xorByteArray(u, 0, hLen, res, offset);
			}
		}

		final byte[] ret = new byte[desiredKeyLength];
		// Drops the unused tail of the last block.
		System.arraycopy(res, 0, ret, 0, desiredKeyLength);
		
		return ret;
	}
	
	private static void xorByteArray(final byte[] src, final int srcOffset, final int count, final byte[] dest, final int destOffset)
	{
		final int end = srcOffset + count;
		
		for (int i = srcOffset, j = destOffset; i != end; i++, j++)
		{
			dest[j] ^= src[i];
		}
	}
	
	/**
	 * Adds one to the four bytes at offset, carrying into the next higher byte whenever a byte
	 * wraps to zero.
	 */
	private static void incrementBigEndianIndex(final byte[] bigEndianIndex, final int offset)
	{		
		if (++bigEndianIndex[offset + 3] == 0)
		{
			if (++bigEndianIndex[offset + 2] == 0)
			{
				if (++bigEndianIndex[offset + 1] == 0)
				{
					++bigEndianIndex[offset + 0];
				}
			}
		}
	}
	
	private static MessageDigest getHash(final String algorithmName) throws NoSuchAlgorithmException
	{
		return MessageDigest.getInstance(algorithmName);
	}
}

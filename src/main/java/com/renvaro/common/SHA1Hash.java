package com.renvaro.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Represents a SHA1 hash object.
 * <p>
 * SHA-1 produces a 20 byte result.
 */
public class SHA1Hash extends Hash {

	/** Creates a new instance of a <code>SHA1Hash</code> object.
	 * 
	 * @throws NoSuchAlgorithmException
	 */
	public SHA1Hash() throws NoSuchAlgorithmException {
		// Throws NoSuchAlgorithmException when no installed provider offers SHA-1.
		super(MessageDigest.getInstance("SHA-1"));
	}
}

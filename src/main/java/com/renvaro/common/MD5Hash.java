/*
 * Binds Hash to MD5. Construction throws NoSuchAlgorithmException when the platform offers no MD5
 * digest.
 */
package com.renvaro.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Hash extends Hash
{
  public MD5Hash() throws NoSuchAlgorithmException
  {
    super(MessageDigest.getInstance("MD5"));
  }
}

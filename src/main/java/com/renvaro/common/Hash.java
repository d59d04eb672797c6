/*
 * Computes digests of strings, byte arrays and input streams with a MessageDigest supplied by a
 * subclass, and checks a given hash string against a computed one. Strings are encoded as UTF-8
 * and streams are read fully into memory, so every path ends in getHash(byte[]). That method
 * resets the shared digest, feeds it the bytes and converts the result with
 * ByteArrayStringConverter. Because one digest instance is reset and reused on each call, calls on
 * the same object must not overlap across threads.
 */
package com.renvaro.common;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public abstract class Hash 
{
  public static final String StringEncoding = "UTF-8";
  
  private MessageDigest _hashAlgorithm;

  protected Hash(MessageDigest hashAlgorithm)
  {
    _hashAlgorithm = hashAlgorithm;
  }


  /**
   * Matches when StringUtility.compare returns zero for the computed and the given string.
   */
  public boolean verifyHash(byte[] content, String hash)
  {
    return StringUtility.compare(getHash(content), hash, true) == 0;
  }

  public boolean verifyHash(String content, String hash)
  {
    try
    {
      return verifyHash(content.getBytes(StringEncoding), hash);
    }
    catch (UnsupportedEncodingException e)
    {
      return false;
    }
   }

  public boolean verifyHash(FileInputStream file, String hash)
  {
    return StringUtility.compare(getHash(file), hash, true) == 0;
  }

  public String getHash(String text)
  {
    try
    {
      byte[] bytes = text.getBytes(StringEncoding);
      return this.getHash(bytes);
    }
    catch (UnsupportedEncodingException e)
    {
      return "";
    }
  }
  
  public String getHash(byte[] fileArray)
  {
    _hashAlgorithm.reset();
    _hashAlgorithm.update(fileArray, 0, fileArray.length);
    return ByteArrayStringConverter.toString(_hashAlgorithm.digest());
  }

  public String getHash(InputStream stream)
  {
    byte[] fileData = getFileContent(stream);
    // A read failure yields an empty string instead of an exception.
    if (fileData == null) return "";
    return getHash(fileData);
  }

  /**
   * Reads the whole stream into memory and leaves it open for the caller. Any read error returns
   * null, and the caller then returns an empty string instead of a hash.
   */
  private byte[] getFileContent(InputStream stream)
  {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    try
    {
      int size = 0;
      byte[] block = new byte[8192];
      while ((size = stream.read(block)) > 0)
      {
        buffer.write(block, 0, size);
      }
      return buffer.toByteArray();
    }
    catch (Throwable e)
    {
      return null;
    }
    finally
    {
      try
      {
        buffer.close();        
      }
      catch (Throwable e)
      {

      }
    }

  }
}

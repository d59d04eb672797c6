package com.renvaro.common;

import java.io.IOException;
import java.io.PushbackInputStream;

/**
 * A Unicode byte order mark, detected at the start of a stream. Detection leaves every byte it
 * read in the stream.
 */
public final class ByteOrderMark
{
  public static final ByteOrderMark NONE = new ByteOrderMark("NONE");
  public static final ByteOrderMark UTF_8 = new ByteOrderMark("UTF-8", 0xEF, 0xBB, 0xBF);
  public static final ByteOrderMark UTF_16BE = new ByteOrderMark("UTF-16BE", 0xFE, 0xFF);
  public static final ByteOrderMark UTF_16LE = new ByteOrderMark("UTF-16LE", 0xFF, 0xFE);
  public static final ByteOrderMark UTF_32BE = new ByteOrderMark("UTF-32BE", 0x00, 0x00, 0xFE, 0xFF);
  public static final ByteOrderMark UTF_32LE = new ByteOrderMark("UTF-32LE", 0xFF, 0xFE, 0x00, 0x00);

  // Longest first, so UTF-32LE wins over the UTF-16LE mark it starts with.
  private static final ByteOrderMark[] MARKS = { UTF_32BE, UTF_32LE, UTF_8, UTF_16BE, UTF_16LE };

  private final String _charsetName;
  private final byte[] _bytes;

  private ByteOrderMark(String charsetName, int... bytes)
  {
    _charsetName = charsetName;
    _bytes = new byte[bytes.length];
    for (int i = 0; i < bytes.length; i++)
    {
      _bytes[i] = (byte) bytes[i];
    }
  }

  public String getCharsetName()
  {
    return _charsetName;
  }

  public byte[] getBytes()
  {
    return _bytes.clone();
  }

  /**
   * Peeks at up to four bytes and pushes them all back. Never null: NONE when there is no mark.
   */
  public static ByteOrderMark get(PushbackInputStream in) throws IOException
  {
    byte[] head = new byte[4];
    int count = 0;
    int read;
    while (count < head.length && (read = in.read(head, count, head.length - count)) > 0)
    {
      count += read;
    }
    if (count > 0)
    {
      in.unread(head, 0, count);
    }
    for (ByteOrderMark mark : MARKS)
    {
      if (mark.matches(head, count))
      {
        return mark;
      }
    }
    return NONE;
  }

  private boolean matches(byte[] head, int count)
  {
    if (count < _bytes.length)
    {
      return false;
    }
    for (int i = 0; i < _bytes.length; i++)
    {
      if (head[i] != _bytes[i])
      {
        return false;
      }
    }
    return true;
  }
}

/*
 * Round-trips bytes through lowercase hex text. toString writes each byte's high nibble and then
 * its low nibble, and toByteArray reads the text back two characters at a time.
 */
package com.renvaro.common;

/**
 * Converts bytes to and from plain hexadecimal text, two digits a byte with no separators.
 */
public final class ByteArrayStringConverter
{
  private static final char[] DIGITS = "0123456789abcdef".toCharArray();

  private ByteArrayStringConverter()
  {
  }

  public static String toString(byte[] bytes)
  {
    char[] text = new char[bytes.length * 2];
    for (int i = 0; i < bytes.length; i++)
    {
      // Masking after the shift undoes sign extension: byte -1 (0xFF) shifts to -1, and & 0x0F
      // gives 15, digit 'f'.
      text[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0F];
      text[2 * i + 1] = DIGITS[bytes[i] & 0x0F];
    }
    return new String(text);
  }

  public static byte[] toByteArray(String text)
  {
    // Empty text passes this check and yields an empty array.
    if (text.length() % 2 != 0)
    {
      throw new IllegalArgumentException("Hexadecimal text must have an even number of digits");
    }
    byte[] bytes = new byte[text.length() / 2];
    for (int i = 0; i < bytes.length; i++)
    {
      // parseInt gives 0 to 255 for two hex digits, and the cast folds that into a signed byte,
      // e.g. "ff" gives 255, then -1.
      bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }
}

/*
 * Compresses and decompresses data in GZip format between files, byte arrays, strings and
 * in-memory streams. Every compressing path ends in the private compressToStream, which wraps the
 * destination in a GZIPOutputStream. Every decompressing path wraps its source in a
 * GZIPInputStream and copies it out with StreamUtility.copy. Whole files are read into one byte
 * array before they are compressed. Strings are encoded and decoded as UTF-8, so compress(String)
 * and getDecompressedString round-trip.
 */
package com.renvaro.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Helpers for GZip compression and decompression of files, byte arrays and strings.
 */
public final class GZip
{
  /**
   * Reads the whole source with a single read call into an array sized by the file length, which
   * is cast to int.
   */
  public static void compressToFile(File source, File target) throws IOException
  {
    FileInputStream sourceFileStream = null;
    int bytesRead = 0;
    byte[] fileContent = new byte[(int)source.length()];
    try
    {
      sourceFileStream = new FileInputStream(source);
      bytesRead = sourceFileStream.read(fileContent);
    }
    finally
    {
      if (sourceFileStream != null)
      {
        sourceFileStream.close();
      }
    }
    // The target is written only when that one read filled the array; otherwise the method returns
    // and the target is left untouched. For an empty file the array has length 0, read returns 0,
    // the lengths match, and the target receives a GZip stream of no data.
    if (bytesRead == fileContent.length)
    {
      compressToFile(fileContent, target);
    }
  }

  /**
   * Compress file to memory stream
   * @param source
   * @return
   * @throws IOException
   */
  public static ByteArrayOutputStream compressFile(File source) throws IOException
  {
    ByteArrayOutputStream result = new ByteArrayOutputStream();
    FileInputStream sourceFileStream = null;
    int bytesRead = 0;
    byte[] fileContent = new byte[(int)source.length()];
    try
    {
      sourceFileStream = new FileInputStream(source);
      bytesRead = sourceFileStream.read(fileContent);
    }
    finally
    {
      if (sourceFileStream != null)
      {
        sourceFileStream.close();
      }
    }
    // Same single-read rule as compressToFile: after a short read the returned stream is empty
    // rather than holding a partial archive.
    if (bytesRead == fileContent.length)
    {
      compressToStream(result, fileContent);
    }
    return result;
  }
  
  /**
   * Creates the target if it is absent, and overwrites any existing contents because
   * FileOutputStream truncates the file. compressToStream already closes targetFileStream through
   * its GZip wrapper, so the close in finally repeats it.
   */
  public static void compressToFile(byte[] fileContent, File target) throws IOException
  {
    FileOutputStream targetFileStream = null;
    try
    {
      if (!target.exists())
      {
        target.createNewFile();
      }
      targetFileStream = new FileOutputStream(target);
      compressToStream(targetFileStream, fileContent);
      targetFileStream.flush();
    }
    finally
    {
      if (targetFileStream != null)
      {
        targetFileStream.close();
      }
    }
  }

  /**
   * Returns the complete GZip bytes. toByteArray still works after close, because closing a
   * ByteArrayOutputStream has no effect.
   */
  public static byte[] compress(byte[] source) throws IOException
  {
    ByteArrayOutputStream result = new ByteArrayOutputStream();
    try
    {
      compressToStream(result, source);
    }
    finally
    {
      result.close();
    }
    return result.toByteArray();
  }

  /**
   * Compress a string into a byte array
   * @param source
   * @return
   * @throws IOException
   */
  public static byte[] compress(String source) throws IOException
  {
    ByteArrayOutputStream result = new ByteArrayOutputStream();
    try
    {
      // Encoded as UTF-8 to match the decoding in getDecompressedString.
      compressToStream(result, source.getBytes("UTF-8"));
    }
    finally
    {
      result.close();
    }
    return result.toByteArray();

  }
  
  /**
   * The returned stream already holds the finished GZip data; compressToStream has closed it, and
   * a ByteArrayOutputStream stays readable after that.
   */
  public static ByteArrayOutputStream compressToStream(byte[] content) throws IOException
  {
    ByteArrayOutputStream result = new ByteArrayOutputStream();
    compressToStream(result, content);
    return result;
  }

  /**
   * Closing the GZIPOutputStream writes the GZip trailer and also closes the wrapped stream. The
   * output is therefore complete only once this method returns, since flush alone does not finish
   * it, and callers cannot write to stream afterwards.
   */
  private static void compressToStream(OutputStream stream, byte[] content) throws IOException
  {
    GZIPOutputStream gzipOutputStream = null;
    try
    {
      gzipOutputStream = new GZIPOutputStream(stream);
      gzipOutputStream.write(content);
      gzipOutputStream.flush();          
    }
    finally
    {
      if (gzipOutputStream != null)
      {
        gzipOutputStream.close();
      }
    }
  }

  /**
   * Streams the decompressed data straight into the target without holding it in memory; the
   * target is created if absent and truncated if present. Closing gzipInputStream also closes
   * compressedFileStream, so the last close in finally repeats it.
   */
  public static void decompressToFile(File compressedFile, File target) throws IOException
  {
    GZIPInputStream gzipInputStream = null;
    FileInputStream compressedFileStream = null;
    FileOutputStream targetFileStream = null;
    try
    {
      if (!target.exists())
      {
        target.createNewFile();
      }
      compressedFileStream = new FileInputStream(compressedFile);
      targetFileStream = new FileOutputStream(target);
      gzipInputStream = new GZIPInputStream(compressedFileStream);
      StreamUtility.copy(gzipInputStream, targetFileStream);
    }
    finally
    {
      if (gzipInputStream != null)
      {
        gzipInputStream.close();
      }
      if (targetFileStream != null)
      {
        targetFileStream.close();
      }
      if (compressedFileStream != null)
      {
        compressedFileStream.close();
      }
    }
  }
  
  public static void decompressToFile(byte[] fileContent, File target) throws IOException
  {
    // A null array is rejected with IllegalArgumentException. There is no minimum-length check
    // here, so malformed data shows up as an IOException from GZIPInputStream.
    Guard.argumentNotNull(fileContent, "fileContent");

    if (!target.exists())
    {
      target.createNewFile();
    }
    FileOutputStream targetFileStream = null;
    try
    {
      targetFileStream = new FileOutputStream(target);
      decompressToStream(fileContent, targetFileStream);
    }
    finally
    {
      if (targetFileStream != null)
      {
        targetFileStream.close();
      }
    }    
  }
  
  
  /**
   * Returns the whole decompressed file as a ByteArrayOutputStream. The closes in the try block
   * and the repeated closes in finally are both allowed, and the returned stream stays readable
   * after being closed.
   */
  public static ByteArrayOutputStream decompress(File source) throws IOException
  {
    Guard.argumentNotNull(source, "source");

    FileInputStream compressedFileStream = null;
    GZIPInputStream gzipStream = null;
    ByteArrayOutputStream stream = null;
    try
    {
      compressedFileStream = new FileInputStream(source);
      gzipStream = new GZIPInputStream(compressedFileStream);
      stream = new ByteArrayOutputStream();
      StreamUtility.copy(gzipStream, stream);
      stream.close();
      gzipStream.close();
      compressedFileStream.close();
    }
    finally
    {
      if (stream != null)
      {
        stream.close();
      }
      if (gzipStream != null)
      {
        gzipStream.close();
      }
      if (compressedFileStream != null)
      {
        compressedFileStream.close();
      }
    }
    return stream;
  }

  public static ByteArrayOutputStream decompressToStream(byte[] fileContent) throws IOException
  {
    Guard.argumentNotNull(fileContent, "compressedData");
    // Arrays shorter than four bytes are rejected with IllegalArgumentException before any stream
    // is created. Longer invalid input fails later with an IOException from GZIPInputStream.
    if (fileContent.length < 4)
    {
      throw new IllegalArgumentException("Invalid compressed data.");
    }

    ByteArrayOutputStream targetStream = new ByteArrayOutputStream();
    decompressToStream(fileContent, targetStream);
    return targetStream;
  }


  public static byte[] decompress(byte[] compressedData) throws IOException
  {
    Guard.argumentNotNull(compressedData, "compressedData");
    if (compressedData.length < 4)
    {
      throw new IllegalArgumentException("Invalid compressed data.");
    }
    
    byte[] data = null;

    ByteArrayInputStream compressedStream = null;
    GZIPInputStream gzipStream = null;
    ByteArrayOutputStream resultStream = null;
    try
    {
      compressedStream = new ByteArrayInputStream(compressedData);
      gzipStream = new GZIPInputStream(compressedStream);
      resultStream = new ByteArrayOutputStream();
      StreamUtility.copy(gzipStream, resultStream);
      // Taken before the streams are closed, although a closed ByteArrayOutputStream would still
      // return it.
      data = resultStream.toByteArray();
      resultStream.close();
      gzipStream.close();
      compressedStream.close();
    }
    finally
    {
      if (resultStream != null)
      {
        resultStream.close();
      }
      if (gzipStream != null)
      {
        gzipStream.close();
      }
      if (compressedStream != null)
      {
        compressedStream.close();
      }
    }
    return data;
  }

  public static String getDecompressedString(byte[] compressedData) throws IOException
  {
    Guard.argumentNotNull(compressedData, "compressedData");
    if (compressedData.length < 4)
    {
      throw new IllegalArgumentException("Invalid compressed data.");
    }
    
    String data = null;

    ByteArrayInputStream compressedStream = null;
    GZIPInputStream gzipStream = null;
    try
    {
      compressedStream = new ByteArrayInputStream(compressedData);
      ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
      gzipStream = new GZIPInputStream(compressedStream);
      StreamUtility.copy(gzipStream, resultStream);
      // Decoded as UTF-8 to mirror compress(String). resultStream holds only memory, so it is not
      // closed.
      data = new String(resultStream.toByteArray(), "UTF-8");
    }
    finally
    {
      if (gzipStream != null)
      {
        gzipStream.close();
      }
      if (compressedStream != null)
      {
        compressedStream.close();
      }
    }
    return data;
  }
  
  /**
   * Closes the GZip stream and its byte source but leaves targetStream open for the caller. A null
   * target makes the method do nothing.
   */
  private static void decompressToStream(byte[] fileContent, OutputStream targetStream) throws IOException
  {
    if (targetStream != null)
    {
      ByteArrayInputStream compressedStream = new ByteArrayInputStream(fileContent);
      GZIPInputStream gzipStream = null;
      
      try
      {
        gzipStream = new GZIPInputStream(compressedStream);
        StreamUtility.copy(gzipStream, targetStream);       
      }
      finally
      {
        if (gzipStream != null)
        {
          gzipStream.close();
        }
        compressedStream.close();
      }
    }
    
  }
}

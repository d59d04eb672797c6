package com.renvaro.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * 
 * The StreamUtility class provides commonly used stream utility methods
 *
 */
public final class StreamUtility
{
	/**
	 * The default buffer size of 8K
	 */
	public static final int DefaultBufferSize = 8192;

	/**
	 * Copy stream data from an input stream to an output stream
	 * 
	 * @param input The InputStream to copy from
	 * @param output The OutputStream to copy to
	 * @return The number of bytes copied
	 * 
	 * @throws IOException An error occurred while reading from or writing to the streams
	 */
	public static long copy(InputStream input, OutputStream output) throws IOException
	{
		// Long.MAX_VALUE makes this copy until end of stream.
		return copy(input, output, Long.MAX_VALUE);
	}

	/**
	 * Copy stream data from an input stream to an output stream
	 * 
	 * @param input The InputStream to copy from
	 * @param output The OutputStream to copy to
	 * @param count The number of bytes to copy
	 * @return The number of bytes copied
	 * 
	 * @throws IOException An error occurred while reading from or writing to the streams
	 */
	public static long copy(InputStream input, OutputStream output, long count) throws IOException
	{
		Guard.argumentNotNull(input, "input");
		Guard.argumentNotNull(output, "output");

		long total = 0;

		if (count > 0)
		{
			// The buffer is at most 16384 bytes and never larger than count, so short copies
			// allocate small buffers.
			int bufsize = (int)Math.min(count, 16384);
			byte[] buffer = new byte[bufsize];
			int bytesToRead = bufsize;
			long left = count;
			while (left > 0)
			{
				int len = input.read(buffer, 0, bytesToRead);
				// A negative result marks end of stream. A zero-length read also ends the copy.
				if (len <= 0)
				{
					break;
				}
				else
				{
					left -= len;
					total += len;
					output.write(buffer, 0, len);
					// Each read asks for no more than what is left, so at most count bytes are
					// taken from input. Example with count 20000: the first read asks for 16384,
					// the next for 3616.
					bytesToRead = (int)Math.min(left, bufsize);
				}
			}
		}

		return total;
	}

	/**
	 * Copy stream data from a reader to a writer
	 * 
	 * @param reader The Reader to copy from
	 * @param writer The Writer to copy to
	 * @return The number of characters copied
	 * 
	 * @throws IOException An error occurred while reading from or writing to the streams
	 */
	public static long copy(Reader reader, Writer writer) throws IOException
	{
		Guard.argumentNotNull(reader, "reader");
		Guard.argumentNotNull(writer, "writer");

		long result = 0;

		int bufsize = DefaultBufferSize;
		char[] buffer = new char[bufsize];

		while (true)
		{
			int len = reader.read(buffer);
			if (len <= 0)
			{
				break;
			}
			else
			{
				result += len;
				writer.write(buffer, 0, len);
			}
		}

		// The writer is flushed here, but the byte-stream copy leaves flushing to the caller.
		writer.flush();

		return result;
	}
}

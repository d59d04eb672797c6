/*
 * Reads little-endian binary values (byte, short and two-byte char) from an input stream, using
 * BitConverter to decode them. Running out of data raises IllegalStateException, not an
 * IOException. Although the class is a Reader, reading into a char array always throws.
 */
package com.renvaro.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class BinaryReader extends Reader
{
    private InputStream _stream;

    /**
     * Each scratch buffer is created on first use and reused after that, so the reader keeps state
     * between calls.
     */
    private byte[] _charBytes;

    private byte[] _byteBuffer;

    private byte[] _shortBytes;

    public BinaryReader(InputStream stream)
    {
        super();

        _stream = stream;
    }
    
    @Override
    public void close() throws IOException
    {
        _stream.close();
    }

    @Override
    public int read(char[] buffer,int startIndex,int length) throws IOException
    {
        // Reads into a char array are not supported; only the typed read methods below decode
        // data.
        throw new IllegalStateException("Method BinaryReader.read(char[], int, int) is not implemented");
    }

    public char readChar() throws IOException,IllegalStateException
    {
        if (_charBytes == null)
        {
            _charBytes = new byte[2];
        }

        // For example, the bytes 0x41 0x00 decode little-endian to 0x0041 = 65, which is 'A'.
        if (readFully(_charBytes))
        {
            return BitConverter.toChar(_charBytes,0);
        } else
        {
            throw new IllegalStateException("End of stream");
        }
    }

    public short readShort() throws IOException,IllegalStateException
    {
        if (_shortBytes == null)
        {
            _shortBytes = new byte[2];
        }

        if (readFully(_shortBytes))
        {
            return BitConverter.toInt16(_shortBytes,0);
        } else
        {
            throw new IllegalStateException("End of stream");
        }
    }

    /**
     * Loops because one InputStream.read call may return fewer bytes than asked for. It returns
     * false once the stream ends, even partway through a value, and the partial bytes are lost.
     */
    private boolean readFully(byte[] buffer) throws IOException
    {
        int offset = 0;
        while (offset < buffer.length)
        {
            int count = _stream.read(buffer,offset,buffer.length - offset);
            if (count < 0)
            {
                return false;
            }
            offset += count;
        }
        return true;
    }

    public byte readByte() throws IOException
    {
        if (_byteBuffer == null)
        {
            _byteBuffer = new byte[1];
        }
        // read returns -1 at the end of the stream, which raises IllegalStateException. The byte
        // comes back signed, so 0xFF is -1.
        if (_stream.read(_byteBuffer) > 0)
        {
            return _byteBuffer[0];
        } else
        {
            throw new IllegalStateException("End of stream");
        }
    }
}

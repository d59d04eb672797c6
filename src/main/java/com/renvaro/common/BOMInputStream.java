/*
 * Wraps an input stream so that any byte order mark at its start is detected when the stream is
 * built. Reads pass through to the wrapped stream; skipBOM drops the mark's bytes once before
 * reading begins.
 */
package com.renvaro.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class BOMInputStream extends InputStream
{
    private final PushbackInputStream _input;
    
    private final ByteOrderMark _bom;

    private boolean _skipped = false;

    public BOMInputStream(InputStream inputStream) throws IOException
    {
        Guard.argumentNotNull(inputStream,"inputStream");
     
        // ByteOrderMark.get receives this pushback stream, which can return up to 4 bytes it has
        // read.
        _input=new PushbackInputStream(inputStream,4);
     
        _bom=ByteOrderMark.get(_input);
    }

    public final ByteOrderMark getBOM()
    {
        return _bom;
    }
    
    public synchronized final BOMInputStream skipBOM() throws IOException
    {
        if (!_skipped)
        {
            // Skips as many bytes as the detected mark has; the flag makes later calls do nothing,
            // and returning this allows a read to be chained.
            _input.skip(_bom.getBytes().length);
            
            _skipped = true;
        }
        
        return this;
    }
    
    public int read() throws IOException
    {
        return _input.read();
    }
    
    public int read(byte[] buffer) throws IOException,NullPointerException {
        return _input.read(buffer,0,buffer.length);
    }
    
    public int read(byte[] buffer,int index,int length) throws IOException,NullPointerException {
        return _input.read(buffer,index,length);
    }

    public long skip(long count) throws IOException {
        return _input.skip(count);
    }

    public int available() throws IOException {
        return _input.available();
    }

    public void close() throws IOException{
        _input.close();
    }

    /**
     * PushbackInputStream does not support marks, so mark does nothing and reset throws
     * IOException.
     */
    public synchronized void mark(int readlimit) {
        _input.mark(readlimit);
    }

    public synchronized void reset() throws IOException {
        _input.reset();
    }

    public boolean markSupported() {
        return _input.markSupported();
    }
}

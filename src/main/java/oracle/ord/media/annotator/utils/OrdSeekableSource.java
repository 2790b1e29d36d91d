/*
 * Common contract for seekable byte sources, with InputStream-style read, skip, mark and reset
 * plus seek, length and a positional read. The *Supported methods let callers test for optional
 * features, and every implementation shown returns true for all of them.
 */
package oracle.ord.media.annotator.utils;

import java.io.IOException;

public interface OrdSeekableSource
{
    public int available() throws IOException;
    public void close() throws IOException;
    public long getPos() throws IOException;
    public boolean getPosSupported();
    public long length() throws IOException;
    public boolean lengthSupported();
    public void mark();
    public void mark(int readlimit);
    public boolean markSupported();
    public int read() throws IOException;
    public int read(byte[] b) throws IOException;
    public int read(byte[] b, int off, int len) throws IOException;
    /**
     * pos is measured from the start of the data, and the implementations move their cursor there
     * before reading.
     */
    public int read(byte[] b, int off, int len, long pos) throws IOException;
    public void reset() throws IOException;
    public void seek(long pos) throws IOException;
    public boolean seekSupported();
    public long skip(long n) throws IOException;

}

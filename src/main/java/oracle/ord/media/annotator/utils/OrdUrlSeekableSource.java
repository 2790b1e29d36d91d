/*
 * Opens a URL as a seekable source by choosing one of two delegates and forwarding every call to
 * it. A file: URL with an empty or "localhost" host is opened directly as a read-only
 * RandomAccessFile. Any other URL, or a local file that fails to open, is read through openStream
 * and copied to a temporary file by OrdStreamSeekableSource. The *Supported methods answer true
 * without asking the delegate.
 */
package oracle.ord.media.annotator.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

import oracle.ord.media.annotator.AnnotatorException;

class OrdUrlSeekableSource implements OrdSeekableSource
{
    private OrdSeekableSource m_src;
    public OrdUrlSeekableSource(URL url) throws AnnotatorException
    {
        InputStream url_stream;
        // Stays false when the URL isn't a local file or the direct open fails, which routes to
        // the stream copy.
        boolean opened = false;
        String host_name = url.getHost();
        if (url.getProtocol().equals("file") &&
            (host_name.equals("localhost") || host_name.equals("")))
        {
            try
            {
                // getFile returns the path plus any query without decoding escapes, so a path such
                // as one with %20 may not open here and falls through to the stream route.
                String file_name = url.getFile();
                File file = new File(file_name);
                RandomAccessFile read_only_file = new RandomAccessFile(file, "r");
                m_src = new OrdFileSeekableSource(read_only_file);
                opened = true;
            }
            catch (Exception ex) {}
        }
        // Exceptions from the direct open are swallowed above, so this branch is the fallback for
        // both remote URLs and unopenable local paths.
        if (!opened)
        {
            try
            {
                url_stream = url.openStream();
            }
            catch (IOException ex)
            {
                throw new AnnotatorException("Can't open url input stream");
            }
            m_src = new OrdStreamSeekableSource(url_stream);
        }
    }

    public int available() throws IOException
    {
        return m_src.available();
    }

    public void close() throws IOException
    {
        m_src.close();
    }

    public long getPos() throws IOException
    {
        return m_src.getPos();
    }

    public boolean getPosSupported()
    {
        return true;
    }

    public long length() throws IOException
    {
        return m_src.length();
    }

    public boolean lengthSupported()
    {
        return true;
    }

    public void mark()
    {
        mark(0);
    }

    public void mark(int readlimit)
    {
        m_src.mark(readlimit);
    }

    public boolean markSupported()
    {
        return true;
    }

    public int read() throws IOException
    {
        return m_src.read();
    }

    public int read(byte[] b) throws IOException
    {
        return m_src.read(b);
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        return m_src.read(b, off, len);
    }

    public int read(byte[] b, int off, int len, long pos)
    throws IOException
    {
        return m_src.read(b, off, len, pos);
    }

    public void reset() throws IOException
    {
        m_src.reset();
    }

    public void seek(long pos) throws IOException
    {
        m_src.seek(pos);
    }

    public boolean seekSupported()
    {
        return true;
    }

    public long skip(long n) throws IOException
    {
        return m_src.skip(n);
    }

}

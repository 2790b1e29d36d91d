/*
 * Makes a one-pass InputStream seekable by copying all of it into a temporary file inside the
 * constructor, then reopening that file read-only and delegating every call to an
 * OrdFileSeekableSource over it. The source stream is read to its end and closed before
 * construction finishes. Failure at each stage (creating, filling or reopening the temp file)
 * becomes an AnnotatorException with a message for that stage, and the original exception is
 * dropped.
 */
package oracle.ord.media.annotator.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import oracle.ord.media.annotator.AnnotatorException;

class OrdStreamSeekableSource implements OrdSeekableSource
{
    private OrdSeekableSource m_src;
    private final static int BUFFER_SIZE = 1024;
    public OrdStreamSeekableSource(InputStream source)
    throws AnnotatorException
    {
        int num_read;
        byte[] bytes = new byte[BUFFER_SIZE];
        File tmp_file;
        try
        {
            tmp_file = File.createTempFile("fcache", ".dat");
        }
        catch(Exception ex)
        {
            throw new AnnotatorException("can't create temp file");
        }
        // The temp file is removed only when the JVM exits, not when this source is closed.
        tmp_file.deleteOnExit();

        try
        {
            RandomAccessFile read_write_file = new RandomAccessFile(tmp_file, "rw");
            // read returns -1 at end of stream and may return fewer bytes than the buffer holds,
            // so only num_read bytes are written each time.
            while ((num_read = source.read(bytes)) != -1)
            {
                read_write_file.write(bytes, 0, num_read);
            }
            // The write handle is closed so all copied data is in the file before it is reopened
            // for reading.
            read_write_file.close();
            source.close();
        }
        catch (Exception ex)
        {
            throw new AnnotatorException("can't download media to tmp file");
        }
        try
        {
            // The read-only handle is owned by the file source and is closed through close().
            RandomAccessFile read_only_file = new RandomAccessFile(tmp_file, "r");
            m_src = new OrdFileSeekableSource(read_only_file);
        }
        catch (Exception ex)
        {
            throw new AnnotatorException("can't get random read access");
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

    /**
     * The flags are fixed true here rather than asked of m_src.
     */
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

/*
 * Presents an Oracle BFILE as a seekable, markable byte source. It keeps the next-read offset in
 * the 1-based form that BFILE.getBytes expects and reports 0-based positions to callers. The file
 * length is fetched lazily from the BFILE once and then cached, and absolute reads, seeks and
 * skips check against it. Every SQLException is rethrown as an IOException that carries only its
 * message.
 */
package oracle.ord.media.annotator.utils;

import java.io.IOException;
import java.sql.SQLException;

import oracle.sql.BFILE;

class OrdBfileSeekableSource
    implements OrdSeekableSource
{
    private BFILE m_bfile;
    /**
     * One-based offset of the next byte to read, so 1 means the start of the file.
     */
    private long m_readpos;
    /**
     * Holds -1 until mark is called, and reset rejects that value.
     */
    private long m_markpos;
    private long m_length;
    /**
     * Once true, length, seek, skip and available reuse m_length without querying the BFILE again.
     */
    private boolean m_len_known;


    public OrdBfileSeekableSource(BFILE bfile)
    {
        m_bfile = bfile;
        m_markpos = -1L;
        m_len_known = false;
        m_length = -1L;
        m_readpos = 1; // offset starts at 1
    }

    public int available() throws IOException
    {
        checkLength();
        // With a length of 10 and a read position of 1, this gives 10 bytes remaining.
        return (int)(m_length - m_readpos + 1);
    }

    private void checkLength() throws IOException
    {
        if ((! m_len_known)) 
        {
            try 
            {
                m_length = m_bfile.length();
            } 
            catch(SQLException e)
            {
                throw new IOException(e.getMessage());
            }
            m_len_known = true;
        }
    }

    public void close() throws IOException
    {
        try 
        {
            m_bfile.closeFile();
        } catch(SQLException e)
        {
            throw new IOException(e.getMessage());
        }
    }

    public long getPos()
        throws IOException
    {
        return m_readpos - 1; // subtract off 1 since we start at position 1 not zero for bfiles
    }
    
    public boolean getPosSupported()
    {
        return true; 
    }

    public long length()
        throws IOException
    {
        checkLength();
        return m_length;
    }
    
    public boolean lengthSupported()
    {
        return true; 
    }


    public void mark()
    {
        mark(0);
    }

    /**
     * The argument is ignored, and a mark stays valid however far the source is read afterwards.
     */
    public void mark(int i)
    {
        m_markpos = m_readpos;
    }

    public boolean markSupported()
    {
        return true;
    }

    public int read()
        throws IOException
    {
        byte[] buf = null;
        try
        {
            buf = m_bfile.getBytes( m_readpos, 1 );
        }
        catch (SQLException e)
        {
            throw new IOException( e.getMessage() );
        }

        if( buf == null )
        {
            return -1;
        }
        if ( ( buf.length == 1 ) )
        {
            m_readpos++;
            // Bytes are signed in Java, so a byte of -1 becomes 255 and the result stays within
            // 0..255.
            int i = buf[0];
            if (i<0)
                i +=256;
            return i;
        }
        if(buf.length == 0)
        {
            return -1;
        }
        throw new IOException("invalid return buffer size");
    }

    public int read(byte[] b)
        throws IOException
    {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len)
        throws IOException
    {
        byte[] buf = null;
        int tmplen = len;

        if(tmplen == 0)
            return 0;

        try
        {
            buf = m_bfile.getBytes( m_readpos, tmplen);
        } catch(SQLException e)
        {
            throw new IOException( e.getMessage() );
        }

        if( buf != null )
        {
            // Advances by the number of bytes actually returned, which may be fewer than len.
            m_readpos += buf.length;
            for(int i = 0; i < buf.length; i++)
                b[off+i] = buf[i];

            return buf.length;
        }
        // read failed
        return -1;
    }


    public int read(byte[] b, int off, int len, long pos)
        throws IOException
    {
        checkLength();
        // With a length of 10, a pos of 10 gives 11 > 10, so the position is parked at the end and
        // 0 is returned rather than -1.
        if ((pos+1) > m_length) // check for end of file condition at specified position
        {
            m_readpos = m_length+1;
            return 0;
        }
        m_readpos = pos+1; // set pos and read after seek
        return read(b, off, len);
    }
    
    public void reset()
        throws IOException
    {
        if(m_markpos == -1)
            throw new IOException("No position has been Marked");
        m_readpos = m_markpos;
    }

    public void seek(long pos)
        throws IOException
    {
        checkLength();
        // Positions 0 through length are accepted, and the end position equals the length.
        if ((pos < 0) || (pos >= (m_length+1))) 
            throw new IOException("Seek position invalid, less than zero or larger than file size");
        m_readpos = pos+1;
    }

    public boolean seekSupported()
    {
        return true;
    }

    public long skip(long n)
        throws IOException
    {
        checkLength();
        // With a length of 10, a position of 8 and an n of 5, the sum 13 is not below 11, so 3 is
        // returned and the position is left at 11.
        if ( ( (n + m_readpos) < (m_length + 1)) )
        {
            m_readpos += n;
            return n;
        }
        else
        {
            long l = ((m_length+1) - m_readpos);
            m_readpos = (m_length+1);
            return l;
        }
    }
}

/*
 * Exposes a database BLOB as a seekable byte source, keeping its own read cursor in the BLOB's
 * 1-based positions while reporting 0-based positions to callers. Each read asks the BLOB for
 * bytes at the cursor and advances the cursor by the number returned, and any SQLException is
 * rethrown as an IOException carrying the same message. The length is fetched once, on first need,
 * and then cached for available, seek, skip and positional reads. mark copies the cursor and reset
 * restores it, while close does nothing.
 */
package oracle.ord.media.annotator.utils;

import java.io.IOException;
import java.sql.SQLException;

import oracle.sql.BLOB;

class OrdBlobSeekableSource implements OrdSeekableSource
{
  private BLOB m_blob;            // the blob
  private long m_readpos;        // the current read position in the blob
  private long m_markpos;        // the marked position in the blob
  private boolean m_len_known;   // flag indicating if length is known
  private long m_length; // the size of the blob

  // Constructor
  public OrdBlobSeekableSource(BLOB blob)
  {
    m_blob     = blob;
    // -1 means nothing marked yet, so reset fails until mark has been called.
    m_markpos  = -1;
    m_len_known = false;
    m_length = -1;
    // Stored 1-based, so getPos subtracts min_pos and a new source reports position 0.
    m_readpos  = min_pos;                // blob positions start at 1
  }

  public int available() throws IOException
  {
    checkLength();
    // Converts the 1-based cursor back to a count, e.g. length 10 with cursor 1 gives 10, and
    // after reading 4 bytes the cursor is 5, giving 6.
    return (int)(m_length - m_readpos + min_pos);
  }

  /**
   * Caches the BLOB length on first call, and later changes to the BLOB's size are not seen.
   */
  private void checkLength() throws IOException
  {
    if (!m_len_known)
    {
      try
      {
        m_length = m_blob.length();
      } catch (SQLException ex) {throw new IOException(ex.getMessage());}
      m_len_known = true;
    }
  }

  public void close() throws IOException
  {
  }

  public long getPos() throws IOException
  {
    return (m_readpos - min_pos);
  }

  public boolean getPosSupported()
  {
    return true;
  }

  public long length() throws IOException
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

    public void mark(int readlimit) {
	m_markpos = m_readpos;
    }

  public boolean markSupported()
  {
    return true;
  }

  public int read() throws IOException
  {
    byte[]      buffer = null;            // byte buffer

    try
    {
      buffer = m_blob.getBytes(m_readpos, 1);
    } catch (SQLException ex) {throw new IOException(ex.getMessage());}
    if (buffer == null)          // nothing left to read
    {
      return -1;
    }
    // One byte advances the cursor, an empty array means end of data, and any other size is
    // treated as an error.
    if (buffer.length == 1) ++m_readpos;
    else if (buffer.length == 0)
      return -1;
    else throw new IOException("invalid return buffer size");

    // Java bytes are signed, so negative values are shifted into 0..255, e.g. -1 becomes 255,
    // matching InputStream.read.
    int b = buffer[0];
    if (b < 0)
      b += 256;
    return b;
  }

  public int read(byte[] buf) throws IOException
  {
    return read(buf, 0, buf.length);
  }

  // function to read size bytes from the blob
  public int read(byte[] buf, int offset, int size) throws IOException
  {
    byte[]  buffer = null;        // buffer for getBytes
    int     i;                          // index

    if (size == 0) return 0;

    try
    {
      buffer = m_blob.getBytes(m_readpos, size);
    } catch (SQLException ex) {throw new IOException(ex.getMessage());}
    if (buffer == null)            // nothing left to read
    {
      return -1;
    }
    // getBytes may return fewer than size bytes near the end, so the cursor and return value use
    // the actual array length.
    m_readpos += buffer.length;    // update the read position
    for (i = 0; i < buffer.length; ++i)
    {
        buf[offset+i] = buffer[i];
    }

    return buffer.length;          // return the number of bytes read
  }

  public int read(byte[] buf, int offset, int size, long file_offset) throws IOException
  {
    checkLength();
    // An offset past the end parks the cursor at the end and returns 0 instead of -1, e.g. length
    // 10: offset 10 gives 11 > 10 and returns 0, while offset 9 reads the last byte.
    if ( (file_offset+min_pos) > m_length)
    {
      m_readpos = m_length + min_pos;
      return 0;
    }
    else
    {
      m_readpos = file_offset + min_pos;
      return read(buf, offset, size);
    }
  }

  // function to reset the read position to the marked position
  public void reset() throws IOException
  {
    if (m_markpos == -1) throw new IOException("No position has been Marked");
    m_readpos = m_markpos;
  }

  public void seek(long pos) throws IOException
  {
    checkLength();
    // Accepts 0..length, so seeking to exactly the length puts the cursor at end of data, e.g.
    // length 10: seek(10) sets cursor 11, seek(11) throws.
    if(pos < 0 || pos >= (m_length+min_pos))
      throw new IOException("Seek position invalid, less than zero or larger than file size");
    else m_readpos = pos + min_pos;
  }

  public boolean seekSupported()
  {
    return true;
  }

  public long skip(long n) throws IOException
  {
    checkLength();
    // Clamps at the end, e.g. length 10, cursor 8, skip(5): 13 < 11 fails, so it returns 11 - 8 =
    // 3 and sets the cursor to 11.
    if ((n + m_readpos) < (m_length+min_pos))
    {
      m_readpos += n;
      return n;
    }
    long bytes_left = (m_length + min_pos) - m_readpos;
    m_readpos = m_length + min_pos;
    return bytes_left;
  }

  private final static long min_pos = 1;
}

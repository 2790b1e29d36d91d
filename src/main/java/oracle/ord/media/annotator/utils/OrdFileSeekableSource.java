/*
 * Adapts a RandomAccessFile to the seekable-source contract, with reads, seek and position all
 * going straight through the file's own pointer. The file length is read once, by whichever of
 * available, length, positional read or skip comes first, and then cached in m_length and
 * m_len_known. mark stores the file pointer and reset seeks back to it, while close closes the
 * underlying file.
 */
package oracle.ord.media.annotator.utils;

import java.io.IOException;
import java.io.RandomAccessFile;

class OrdFileSeekableSource implements OrdSeekableSource
{
  private RandomAccessFile m_file;
  private long m_markpos;
  public OrdFileSeekableSource(RandomAccessFile file)
  {
    m_file = file;
    // -1 means no mark, which makes reset throw.
    m_markpos = -1;
    m_len_known = false;
    m_length = -1;
  }

  public int available() throws IOException
  {
    if (m_len_known)
    {
      // Uses the cached length, so if the file grows after the first query the result stays based
      // on the old size.
      return (int)(m_length - m_file.getFilePointer());
    }
    else
    {
      m_length = m_file.length();
      m_len_known = true;
      return (int)(m_length - m_file.getFilePointer());
    }
  }

  public void close() throws IOException
  {
    m_file.close();
  }

  public long getPos() throws IOException
  {
    return (m_file.getFilePointer());
  }

  public boolean getPosSupported()
  {
    return true;
  }

  public long length() throws IOException
  {
    if (m_len_known)
      return m_length;
    else
    {
      m_length = m_file.length();
      m_len_known = true;
      return m_length;
    }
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
	// If the pointer can't be read, the mark is cleared so a later reset fails rather than jumping
	// to a stale position.
	try {m_markpos = m_file.getFilePointer();}
	catch (IOException e) {m_markpos = -1;}
    }

  public boolean markSupported()
  {
    return true;
  }

  public int read() throws IOException
  {
    return m_file.read();
  }

  public int read(byte[] b) throws IOException
  {
    return m_file.read(b);
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    return m_file.read(b, off, len);
  }

    public int read(byte[] b, int off, int len, long pos)
	throws IOException
    {
	if (!m_len_known) {
	    m_length = m_file.length();
	    m_len_known = true;
	}
	// A position equal to the length is allowed and the read then returns -1 from
	// RandomAccessFile, while anything beyond throws.
	if (pos > m_length)
            throw new IOException("Read position invalid, larger than file size");
	m_file.seek(pos);
	return m_file.read(b, off, len);
	
    }

  public void reset() throws IOException
  {
    if (m_markpos == -1) throw new IOException("No position has been Marked");
    seek(m_markpos);
  }

  public void seek(long pos) throws IOException
  {
    m_file.seek(pos);
  }

  public boolean seekSupported()
  {
    return true;
  }

  public long skip(long n) throws IOException
  {
    if (!m_len_known)
    {
      m_length = m_file.length();
      m_len_known = true;
    }
    long file_loc = m_file.getFilePointer();
    // Clamps at the end, e.g. length 10, pointer 7, skip(5): 12 < 10 fails, so it seeks to 10 and
    // returns 3.
    if ( (file_loc+n) < m_length)
    {
      m_file.seek(file_loc + n);
      return n;
    }
    else
    {
      seek(m_length);
      return m_length - file_loc;
    }
  }

  private long m_length; // the size of the file
  private boolean m_len_known;       // flag to indicate length of file is known
}

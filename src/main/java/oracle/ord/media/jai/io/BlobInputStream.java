package oracle.ord.media.jai.io;

import com.sun.media.jai.codec.SeekableStream;

import oracle.jdbc.driver.OracleSQLException;
import oracle.sql.BLOB;

/**
 * Seekable stream over a BLOB; bufferStartPos is one-based, getFilePointer and seek are
 * zero-based, so position p maps to LOB offset p+1.
 */
public class BlobInputStream extends SeekableStream 
{
  /* state constants */
  private final static int INVALID = 0;
  private final static int OPEN    = 1;
  private final static int CLOSED  = 2;

  /* our LOB input file */
  BLOB lob;
  
  /* our LOB's current length */
  long lobLength;
  
  /* our current state */
  int state = INVALID;
  
  /* our buffer */
  byte[] buffer = null;
  
  /* buffer size */
  int bufferSize;
  
  /* offset in LOB of start of buffer */
  long bufferStartPos = 1;
  
  /* offset in buffer of current position */
  int bufferPos = 0;
  
  /* count of bytes in buffer */
  int bufferCount = 0;
 
  /* most recent database error message, if any */
  String dbErrorMsg = null;
      
  /* create stream using effective LOB cache size */
  public BlobInputStream(BLOB lob) throws java.io.IOException, java.sql.SQLException
  {
    // Uses the BLOB's own buffer size; lob is dereferenced here before the null check in the other
    // constructor can run.
    this(lob, lob.getBufferSize());
  }
 
  /* create stream using specified BLOB and buffer size */
  public BlobInputStream(BLOB lob, int bufferSize) throws java.io.IOException, java.sql.SQLException
  {
    // A zero-size buffer would make hasData fetch nothing forever.
    if (bufferSize < 1)
      throw new java.io.IOException("Non-positive chunkSize specified for BlobInputStream");
      
    if (lob == null)
      throw new java.io.IOException("Null BLOB passed specified for BlobInputStream");
    
    this.lob = lob;
    
    // can't read outside of the file
    this.lobLength = this.lob.length();
    
    // -1 marks that no mark is set.
    markPos = -1;
    
    // The buffer is clamped to the LOB length, so a small LOB gets a small array.
    if (bufferSize > this.lobLength)
      this.bufferSize = (int) this.lobLength;
    else  
      this.bufferSize = bufferSize;
    
    // OK, create the buffer
    buffer = new byte[this.bufferSize];
      
    // LOB can be read/seeked
    state = OPEN;
  }

  public boolean canSeekBackwards()
  {
    return true;
  }
  
  public void close() throws java.io.IOException
  {
    // Unlike the BFILE stream, nothing is released on the database side here.
    state = CLOSED;
    
    super.close();
  }
  
  /* return LOB associated with this stream */
  public BLOB getBLOB()
  {
    return lob;
  }

  /* get most recent DB error message */
  public String getDBErrorMessage()
  {
    return dbErrorMsg;
  }
  
  public long getFilePointer() throws java.io.IOException
  {
    // Reports -1 instead of throwing when the stream is not open.
    if (state != OPEN)
      return -1;
    else
      return (bufferStartPos + bufferPos - 1);
  }

  /* get DB error message flag */
  public boolean hasDBErrorMessage()
  {
    return (dbErrorMsg != null);
  }
  
  /* ensure there is data waiting in the buffer */
  /* returns true if there is data, false otherwise */
  /* positions input on next byte in buffer */
  private boolean hasData() throws java.io.IOException
  {
    // already have data available?
    if (bufferPos < bufferCount)
      return true;
    
    // no, update position and go get some data    
    bufferStartPos += bufferPos;
    // bufferStartPos now names the next unread byte.
    bufferPos = 0;
    
    // EOF? return end of file condition
    if (bufferStartPos > lobLength)
      return false;
    
    // A short read near the end is normal; bufferCount records how many bytes are valid.
    try { bufferCount = lob.getBytes(bufferStartPos, bufferSize, buffer); }
    catch (Exception e)
    { 
      if (e instanceof OracleSQLException)
        setDBErrorMessage((OracleSQLException) e);

      // Cleared so the next call refetches rather than reusing stale data.
      bufferCount = 0;

      throw new java.io.IOException(e.getMessage());
    }
        
    // nothing read; treat as end of file
    if (bufferCount < 1)
      return false;
    
    return true;
  }
  
  public void mark(int readLimit)
  {
    // One-based LOB offset, like bufferStartPos; readLimit is ignored because any offset can be
    // refetched.
    markPos = bufferStartPos+bufferPos;
  }
  
  public boolean markSupported()
  {
    return true;
  }
  
  public int read() throws java.io.IOException
  {
    // make sure the LOB is open
    if (state != OPEN)
      throw new java.io.IOException("Attempted to read() closed BLOB stream");
       
    // make sure we don't read past the end of the LOB
    if (remaining() == 0)
      return -1;

    // populate our buffer, if necessary
    if (!hasData())
      return -1;

    // return the byte in our buffer
    return 0xFF & buffer[bufferPos++];  // convert to unsigned value for return
  }

  public int read(byte[] b) throws java.io.IOException
  {
    // read into the entire provided buffer
    return read(b, 0, b.length);
  }

  public int read(byte[] b, int off, int len) throws java.io.IOException
  {
    // null buffer?
    if (b == null)
      throw new NullPointerException("Null array reference passed to BLOB stream read.");

    // LOB open for reading?
    if (state != OPEN)
      throw new java.io.IOException("Attempted to read() closed BLOB stream");
    
    // these error conditions are from the java.io.InputStream spec
    if (off < 0)
      throw new IndexOutOfBoundsException("Attempted BLOB stream read with negative buffer offset");

    if (len < 0)
      throw new IndexOutOfBoundsException("Attempted BLOB stream read with negative buffer length");
      
    if (off+len > b.length)
        throw new IndexOutOfBoundsException("Attempted BLOB stream read would overflow buffer");
    
    // read request was for zero bytes?
    if (len == 0)
      return 0;
      
    // make sure we don't read past the end of the LOB
    if (remaining() == 0)
      return -1;
      
    // fill up our buffer if necessary
    if (!hasData())
      throw new java.io.IOException("Couldn't read at least one byte from BLOB");
    
    // loop until we've filled the buffer or are out of data
    int pos = off;
    // The loop refills the buffer, so one call may return more than bufferSize bytes.
    int end = off+len;
    do
    {
      // lesser of amount we have to go and amount available
      int n = end - pos;
      // Copies only fetched bytes.
      if (n > bufferCount-bufferPos)
        n = bufferCount-bufferPos;
      
      // copy data to target
      System.arraycopy(buffer, bufferPos, b, pos, n);
      
      // update markers
      pos += n;
      bufferPos += n;
    }
    while ((pos < end) && hasData());
      
    // Short of len only at end of LOB.
    return pos-off;
  }

  public long remaining()
  {
    // make sure the LOB is open
    if (state != OPEN)
      return 0;
      
    // compute number of bytes left
    long len = (lobLength - bufferStartPos - bufferPos + 1);
      
    // Negative after a seek past the end, hence the clamp.
    return (len>0 ? len : 0);
  }
  
  public void reset() throws java.io.IOException
  {
    // make sure the LOB is open
    if (state != OPEN)
      throw new java.io.IOException("Attemped to reset() closed BLOB stream");
    
    // make sure we have a mark
    if (markPos == -1)
      throw new java.io.IOException("Attempted to reset an unmarked BLOB stream.");
    
    // see if we can just adjust buffer position to counteract any internal forward seek
    if ((markPos >= bufferStartPos) && (markPos < bufferStartPos+bufferCount))
      bufferPos = (int) (markPos - bufferStartPos);
    else // no joy, we've moved beyond our buffer; reset buffer to zero
    {
      // Emptying the buffer makes the next read fetch from the mark.
      bufferStartPos = markPos;
      bufferPos = 0;
      bufferCount = 0;
    }
  }
    
  public void seek(long pos) throws java.io.IOException
  {
    // make sure the BLOB is open
    if (state != OPEN)
      throw new java.io.IOException("Attemped to seek() closed BLOB stream");
      
    // make sure we don't seek before start
    if (pos < 0)
      throw new java.io.IOException("Attempted to seek before start of BLOB");
        
    // see if we can just adjust buffer position to counteract any internal seek
    if (((pos+1) >= bufferStartPos) && ((pos+1) < bufferStartPos+bufferCount))
      bufferPos = (int) ((pos+1) - bufferStartPos);
    else // no joy; reset buffer to zero
    {
      // Seeking past the end is allowed; reads then return -1.
      bufferStartPos = pos+1;
      bufferPos = 0;
      bufferCount = 0;
    }
  }
  
  /* set most recent database error message */
  protected void setDBErrorMessage(String msg)
  {
    dbErrorMsg = msg;
  }
  
  /* set most recent database error message */
  protected void setDBErrorMessage(OracleSQLException sqle)
  {
    setDBErrorMessage(sqle.getMessage());
  }
  
  public long skip(long n) throws java.io.IOException
  {
    // make sure the LOB is open
    if (state != OPEN)
      throw new java.io.IOException("Attemped to skip() closed BLOB stream");

    // don't skip backwards; just state a desire to skip but don't actually do
    // anything
    if (n <= 0)
      return 0;
    
    // don't skip past end of file; skip to the end of the file
    if (n > remaining())
    {
      // Truncated to int, so huge remainders are misreported.
      long skipped = (int) remaining();
      // One past the last byte, making remaining() 0.
      bufferStartPos = lobLength+1;
      bufferPos = 0;
      bufferCount = 0;
      return skipped;
    }

    // skip within our input buffer if possible
    if (n < bufferCount - bufferPos)
    {
      // n is below the buffered count, so the position stays in the buffer.
      bufferPos += (int) n;
      return n;
    }
    
    // otherwise move past the buffer and reset it
    bufferStartPos += (bufferPos + n);
    // The next read refetches from the new position.
    bufferPos = 0;
    bufferCount = 0;

    return n;
  }
}

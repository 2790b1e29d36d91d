package oracle.ord.media.jai.io;

import com.sun.media.jai.codec.SeekableStream;

import oracle.jdbc.driver.OracleSQLException;
import oracle.sql.BFILE;

/**
 * Seekable stream over a BFILE; bufferStartPos is one-based like LOB offsets, while getFilePointer
 * and seek use zero-based positions, so position p maps to LOB offset p+1.
 */
public class BfileInputStream extends SeekableStream 
{
  /* default buffer size for reads from the BFILE */
  private final static int DEFAULT_BUFFER_SIZE = 32512;
  
  /* state constants */
  private final static int INVALID = 0;
  private final static int OPEN    = 1;
  private final static int CLOSED  = 2;

  /* our BFILE input file */
  BFILE file;
  
  /* our file's current length */
  long fileLength;
  
  /* our current state */
  int state = INVALID;
  
  /* our previous state with respect to file open/close */
  boolean filePreviouslyOpen = false;
  
  /* our buffer */
  byte[] buffer = null;
  
  /* buffer size */
  int bufferSize;
  
  /* offset in BFILE of start of buffer */
  long bufferStartPos = 1;
  
  /* offset in buffer of current position */
  int bufferPos = 0;
  
  /* count of bytes in buffer */
  int bufferCount = 0;
 
  /* most recent database error message, if any */
  String dbErrorMsg = null;
      
  /* create stream using specified BFILE and default buffer size */
  public BfileInputStream(BFILE bfile) throws java.io.IOException, java.sql.SQLException
  {
    // The default size is clamped to the file length by the other constructor.
    this(bfile, DEFAULT_BUFFER_SIZE);
  }
  
  /* create stream using specified BFILE and buffer size */
  public BfileInputStream(BFILE file, int bufferSize) throws java.io.IOException, java.sql.SQLException
  {
    // A zero-length buffer would make hasData request zero bytes forever, so it is rejected up
    // front.
    if (bufferSize < 1)
      throw new java.io.IOException("Non-positive chunkSize specified for BfileInputStream");
      
    if (file == null)
      throw new java.io.IOException("Null BFILE passed specified for BfileInputStream");
    
    if (!file.fileExists())
        throw new java.io.IOException("File does not exist for BfileInputStream");
        
    this.file = file;
    
    // can't read outside of the file
    this.fileLength = this.file.length();
    
    // if the BFILE was already open, we remember that state and don't close
    // the file when the stream is closed. If it wasn't, we open it
    // and close it ourselves.
    if (this.file.isFileOpen()) {
    	// An already open BFILE is left open on close, so the caller keeps ownership of it.
    	filePreviouslyOpen = true;
    }
    else {
    	filePreviouslyOpen = false;
    	// Opened here, so close must close it again.
    	this.file.openFile();
    }
    
    // -1 means no mark; reset refuses to run until mark has been called.
    markPos = -1;
    
    // The buffer never exceeds the file; a 100-byte file with the 32512 default gets a 100-byte
    // buffer, and an empty file gets a zero-length one.
    if (bufferSize > this.fileLength)
      this.bufferSize = (int) this.fileLength;
    else  
      this.bufferSize = bufferSize;
    
    // OK, create the buffer
    buffer = new byte[this.bufferSize];
      
    // BFILE can be read/seeked
    state = OPEN;
  }

  public boolean canSeekBackwards()
  {
    return true;
  }
  
  public void close() throws java.io.IOException
  {
	// Only a file this stream opened itself is closed here.
	if (filePreviouslyOpen==false)
	{
		try { file.closeFile(); }
      	catch (Exception e)
      	{ 
      		if (e instanceof OracleSQLException)
    	    	setDBErrorMessage((OracleSQLException) e);
	
        	// The state stays OPEN when closeFile fails, because the exception skips the
        	// assignment below.
        	throw new java.io.IOException(e.getMessage());
      	}
	}
	
    state = CLOSED;
    
    super.close();
  }
  
  /* return BFILE associated with this stream */
  public BFILE getBFILE()
  {
    return file;
  }

  /* get most recent DB error message */
  public String getDBErrorMessage()
  {
    return dbErrorMsg;
  }
  
  public long getFilePointer() throws java.io.IOException
  {
    // Returns -1 rather than throwing once the stream is not open.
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
    // bufferStartPos now names the next unread byte, so the new fetch starts exactly where reading
    // stopped.
    bufferPos = 0;
    
    // EOF? return end of file condition
    if (bufferStartPos > fileLength)
      return false;
    
    // getBytes may return fewer bytes than bufferSize near the end of the file, so bufferCount,
    // not bufferSize, bounds the valid data.
    try { bufferCount = file.getBytes(bufferStartPos, bufferSize, buffer); }
    catch (Exception e)
    { 
      if (e instanceof OracleSQLException)
        setDBErrorMessage((OracleSQLException) e);

      // Cleared so that a later call retries the fetch instead of reusing stale bytes.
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
    // The mark is stored as a one-based LOB offset, matching bufferStartPos, and readLimit is
    // ignored since any position can be refetched.
    markPos = bufferStartPos+bufferPos;
  }
  
  public boolean markSupported()
  {
    return true;
  }
  
  public int read() throws java.io.IOException
  {
    // make sure the BFILE is open
    if (state != OPEN)
      throw new java.io.IOException("Attempted to read() closed BFILE stream");
       
    // make sure we don't read past the end of the BFILE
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
      throw new NullPointerException("Null array reference passed to BFILE stream read.");

    // BFILE open for reading?
    if (state != OPEN)
      throw new java.io.IOException("Attempted to read() closed BFILE stream");
    
    // these error conditions are from the java.io.InputStream spec
    if (off < 0)
      throw new IndexOutOfBoundsException("Attempted BFILE stream read with negative buffer offset");

    if (len < 0)
      throw new IndexOutOfBoundsException("Attempted BFILE stream read with negative buffer length");
      
    // The sum is checked as int, so a very large off plus len that wraps negative passes this
    // test.
    if (off+len > b.length)
        throw new IndexOutOfBoundsException("Attempted BFILE stream read would overflow buffer");
    
    // read request was for zero bytes?
    if (len == 0)
      return 0;
      
    // make sure we don't read past the end of the BFILE
    if (remaining() == 0)
      return -1;
      
    // fill up our buffer if necessary
    if (!hasData())
      throw new java.io.IOException("Couldn't read at least one byte from BFILE");
    
    // loop until we've filled the buffer or are out of data
    int pos = off;
    // The loop copies from the buffer and refills it, so one call can return more than bufferSize
    // bytes.
    int end = off+len;
    do
    {
      // lesser of amount we have to go and amount available
      int n = end - pos;
      // Only bytes actually fetched are copied, never the unused tail of the buffer.
      if (n > bufferCount-bufferPos)
        n = bufferCount-bufferPos;
      
      // copy data to target
      System.arraycopy(buffer, bufferPos, b, pos, n);
      
      // update markers
      pos += n;
      bufferPos += n;
    }
    while ((pos < end) && hasData());
      
    // May be less than len when end of file is reached partway.
    return pos-off;
  }

  public long remaining()
  {
    // make sure the BFILE is open
    if (state != OPEN)
      return 0;
      
    // compute number of bytes left
    long len = (fileLength - bufferStartPos - bufferPos + 1);
      
    // Clamped because a seek past the end leaves the raw difference negative.
    return (len>0 ? len : 0);
  }
  
  public void reset() throws java.io.IOException
  {
    // make sure the BFILE is open
    if (state != OPEN)
      throw new java.io.IOException("Attemped to reset() closed BFILE stream");
    
    // make sure we have a mark
    if (markPos == -1)
      throw new java.io.IOException("Attempted to reset an unmarked BFILE stream.");
    
    // see if we can just adjust buffer position to counteract any internal forward seek
    if ((markPos >= bufferStartPos) && (markPos < bufferStartPos+bufferCount))
      bufferPos = (int) (markPos - bufferStartPos);
    else // no joy, we've moved beyond our buffer; reset buffer to zero
    {
      // Refetching from the mark on the next read is enough, so the buffer is simply emptied.
      bufferStartPos = markPos;
      bufferPos = 0;
      bufferCount = 0;
    }
  }
    
  public void seek(long pos) throws java.io.IOException
  {
    // make sure the BFILE is open
    if (state != OPEN)
      throw new java.io.IOException("Attemped to seek() closed BFILE stream");
      
    // make sure we don't seek before start
    if (pos < 0)
      throw new java.io.IOException("Attempted to seek before start of BFILE");
        
    // see if we can just adjust buffer position to counteract any internal seek
    if (((pos+1) >= bufferStartPos) && ((pos+1) < bufferStartPos+bufferCount))
      bufferPos = (int) ((pos+1) - bufferStartPos);
    else // no joy; reset buffer to zero
    {
      // A seek beyond the end is allowed; remaining() then reports 0 and reads return -1.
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
    // make sure the BFILE is open
    if (state != OPEN)
      throw new java.io.IOException("Attemped to skip() closed BFILE stream");

    // don't skip backwards; just state a desire to skip but don't actually do
    // anything
    if (n <= 0)
      return 0;
    
    // don't skip past end of file; skip to the end of the file
    if (n > remaining())
    {
      // remaining() is truncated to int here, so a remainder above Integer.MAX_VALUE is reported
      // wrongly.
      long skipped = (int) remaining();
      // Places the position just past the last byte, so remaining() becomes 0.
      bufferStartPos = fileLength+1;
      bufferPos = 0;
      bufferCount = 0;
      return skipped;
    }

    // skip within our input buffer if possible
    if (n < bufferCount - bufferPos)
    {
      // With n strictly below the buffered count, the position stays inside the buffer.
      bufferPos += (int) n;
      return n;
    }
    
    // otherwise move past the buffer and reset it
    bufferStartPos += (bufferPos + n);
    // Dropping the buffer makes the next hasData refetch from the new position.
    bufferPos = 0;
    bufferCount = 0;

    return n;
  }
}

package oracle.ord.media.jai.io;

import oracle.jdbc.driver.OracleSQLException;
import oracle.sql.BLOB;

/**
 * Buffered writer into a BLOB; bufferStartPos is zero-based here and converted to one-based only
 * in putBytes. highWater is the largest position ever written and is what length() reports.
 */
public class BlobOutputStream extends java.io.OutputStream implements SeekableOutputStream
{
  /* state constants */
  final static int INVALID = 0;
  final static int OPEN    = 1;
  final static int CLOSED  = 2;

  /* our LOB output file */
  BLOB lob;
  
  /* our current state */
  int state = INVALID;
  
  /* our buffer */
  byte[] buffer = null;
  
  /* buffer size */
  int bufferSize;
  
  /* offset in LOB of start of buffer */
  long bufferStartPos = 0L;
  
  /* offset in buffer of current position */
  int bufferPos = 0;
  
  /* offset in buffer of high water mark */
  int bufferTop = 0;
  
  /* high water mark offset absolute in LOB */
  long highWater = 0L;
  
  /* most recent database error message, if any */
  String dbErrorMsg = null;
    
  public BlobOutputStream(BLOB lob) throws java.io.IOException, java.sql.SQLException
  {
    this(lob, lob.getBufferSize());
  }
  
  public BlobOutputStream(BLOB lob, int bufferSize) throws java.io.IOException, java.sql.SQLException
  {
    if (bufferSize < 1)
      throw new java.io.IOException("Non-positive chunkSize specified for BlobOutputStream");
      
    if (lob == null)
      throw new java.io.IOException("Null blob passed specified for BlobOutputStream");
    
    // get the connection
    java.sql.CallableStatement cstmt;
    // The constructor truncates the BLOB to zero length, so any existing contents are lost before
    // writing starts.
    cstmt = 
      (lob.getJavaSqlConnection()).prepareCall("declare myblob BLOB; " + 
                                               "begin " +
                                               "myblob := ?;" +
                                               "dbms_lob.trim(myblob,0); " +
                                               "end;");
    
    // trim the file
    cstmt.setBlob(1, lob);
    cstmt.execute();
    // The statement is not closed when execute throws.
    cstmt.close();
    
    // we may now go about our business
    this.lob = lob;
    // The size is not clamped, unlike the input streams.
    this.bufferSize = bufferSize;
    
    // create our buffer
    buffer = new byte[this.bufferSize];
    
    // BLOB is open
    state = OPEN;
  }

  public void close() throws java.io.IOException 
  {
    // ignore close requests on a closed stream
    if (state == OPEN)
    {
      // flush buffer contents
      flushBuffer();
      
      // close handle
      state = CLOSED;
    }
  }

  protected void finalize() throws Throwable
  {
    // A failure to flush during finalization is lost, so callers should close explicitly.
    close();
  }
  
  public void flush() throws java.io.IOException
  {
    // make sure stream is active
    if (state != OPEN)
      throw new java.io.IOException("Attempted to flush a closed BLOB stream");
    
    flushBuffer();
  }
  
  // used internally
  protected void flushBuffer() throws java.io.IOException
  {
    // add in whatever might have been written after the last 
    // seek within the buffer
    if (bufferPos > bufferTop)
      bufferTop = bufferPos;
      
    // Empty buffer: no database call is made.
    if (bufferTop < 1) // nothing to flush
      return;
    
    // LOB positions are one-based
    try 
    { 
      if (bufferTop >= bufferSize) // simple flush?
      {
        // The whole array is written only when it is full.
        lob.putBytes(bufferStartPos+1, buffer );
      }
      else // less than one buffer's worth
      {
        // the 2-argument version of putBytes() uses the size
        // of the provided array as the byte count to write
        byte[] tmp = new byte[bufferTop];
        // The 2-argument putBytes writes the whole array, so a trimmed copy keeps the unused tail
        // out of the LOB.
        System.arraycopy(buffer,0,tmp,0,bufferTop);
        lob.putBytes(bufferStartPos+1, tmp);
      }
      
      // advance position
      bufferStartPos += bufferPos;
      // Advances by bufferPos, not bufferTop, so after a backward seek the next flush starts at
      // the current position.
      bufferPos = 0;
      bufferTop = 0;
    }  
    catch (Exception e)
    { 
      if (e instanceof OracleSQLException)
        setDBErrorMessage((OracleSQLException) e);
      
      throw new java.io.IOException(e.getMessage());
    }
  }
  
  /* get most recent DB error message */
  public String getDBErrorMessage()
  {
    return dbErrorMsg;
  }
  
  public long getFilePointer() throws java.io.IOException
  {
    if (state != OPEN)
      throw new java.io.IOException("Attempted to getFilePointer() of closed BlobOutputStream");
      
    return (bufferStartPos + bufferPos);
  }
  
  /* get DB error message flag */
  public boolean hasDBErrorMessage()
  {
    return (dbErrorMsg != null);
  }
  
  /* highWater holds current LOB "length" */
  public long length() throws java.io.IOException
  {
    // make sure the LOB is open
    if (state != OPEN)
      throw new java.io.IOException("Attempted to get length() of closed BLOB stream");
   
    return highWater;
  }

  /* move the stream offset to the given position */
  public void seek( long pos ) throws java.io.IOException
  {
    if (state != OPEN)
      throw new java.io.IOException("Attempted to seek() closed BLOB stream");
    if (pos < 0)
      throw new java.io.IOException("Attempted to seek before start of BLOB stream");
    
    // Only positions already written in the buffer, below bufferPos, are reachable without a
    // flush; anything else flushes and restarts the buffer at pos.
    if ((pos < bufferStartPos) || (pos >= bufferStartPos+bufferPos))
    {
      // BLOB seek needed

      flushBuffer();           // MUST flush buffer, because the reset
                               // below will lose all buffered data changes
      bufferStartPos = pos;
      bufferPos = 0;
      bufferTop = 0;
    }
    else
    {
      // transfer bufferPos to bufferTop, if higher, so that once the
      // seek has been completed, highwater will always apply to the
      // most recently visited position in the buffer
      if (bufferPos > bufferTop)
        bufferTop = bufferPos;
      
      // set new position in buffer
      bufferPos = (int) (pos - bufferStartPos);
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
  
  public void write ( int b ) throws java.io.IOException
  {
    // make sure the LOB is open
    if (state != OPEN)
      throw new java.io.IOException("Attempted to write() closed BLOB stream");
    
    // we've run out of buffer; write it
    if (bufferPos >= bufferSize)
      flushBuffer();

    // A flush happens before the buffer can overflow, so bufferPos stays below bufferSize here.
    buffer[ bufferPos++ ] = (byte) b;
    
    // update high water mark for LOB
    if (bufferStartPos + bufferPos > highWater)
      highWater = bufferStartPos + bufferPos;
  }
  
  public void write ( byte buffer[] ) throws java.io.IOException
  {
    write( buffer, 0, buffer.length );
  }
  
  public void write ( byte buffer[], int offset, int writeLength ) throws java.io.IOException
  {
    // null buffer?
    if (buffer == null)
      throw new NullPointerException("Null array reference passed to BLOB stream write");
      
    // make sure the BLOB is open
    if (state != OPEN)
      throw new java.io.IOException("Attempted to write() closed BLOB stream");
       
    // offset, length values make sense?
    if (offset < 0)
      throw new IndexOutOfBoundsException("Attempted BLOB stream write with negative buffer offset");

    if (writeLength < 0)
      throw new IndexOutOfBoundsException("Attempted BLOB stream write with negative buffer length");
      
    // Checked as int, so an overflowing offset plus length can pass this test.
    if (offset+writeLength > buffer.length)
        throw new IndexOutOfBoundsException("Attempted BLOB stream write would overrun buffer");
    
    // write request was for zero bytes?
    if (writeLength == 0)
      return;
    
    // we've run out of buffer; write it
    if (bufferPos >= bufferSize)
      flushBuffer();
        
    // loop until we've filled the buffer or been given all the data
    int pos = offset;
    int end = offset+ writeLength;
    do
    {
      // amount to copy limited to smaller of amount we have to go 
      // and amount available in buffer
      int n = end - pos;
      // Bounded by free buffer space; a full buffer is flushed inside the loop.
      if (n > bufferSize-bufferPos)
        n = bufferSize-bufferPos;
    
      // transfer data
      System.arraycopy(buffer, pos, this.buffer, bufferPos, n);
      
      // advance offsets and markers
      pos += n;
      bufferPos += n;

      // buffer full?
      if (bufferPos >= bufferSize)
        flushBuffer();
    }
    while (pos < end);
    
    // update overall high water mark
    if (bufferStartPos + bufferPos > highWater)
      highWater = bufferStartPos + bufferPos;
  }
}

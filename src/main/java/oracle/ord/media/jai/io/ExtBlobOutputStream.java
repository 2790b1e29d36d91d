/*
 * Extends the buffered BLOB writer so the target BLOB can be fetched with pending bytes flushed
 * first, or swapped for another BLOB while the stream keeps writing.
 */
package oracle.ord.media.jai.io;

import oracle.sql.BLOB;

public class ExtBlobOutputStream extends BlobOutputStream
{
  public ExtBlobOutputStream(BLOB lob) throws java.io.IOException, java.sql.SQLException
  {
    super(lob);
  }
  
  public ExtBlobOutputStream(BLOB lob, int bufferSize) throws java.io.IOException, java.sql.SQLException
  {
    super(lob, bufferSize);
  }
  
  public BLOB getBLOB() throws java.io.IOException
  {
    // flush the buffer so the LOB contents are up-to-date
    flushBuffer();
    
    return lob;
  }
  
  /* switch to another BLOB, appending after its current contents */
  public void setBLOB(BLOB lob) throws java.io.IOException, java.sql.SQLException
  {
    if (lob == null)
      throw new java.io.IOException("Null blob passed specified for BlobOutputStream");
    
    this.lob = lob;
    int bufferSize = this.lob.getBufferSize();
    if (bufferSize != this.bufferSize)
    {
      this.bufferSize = bufferSize;
      buffer = new byte[this.bufferSize];
    }
    bufferPos = 0;
    // With a 100-byte BLOB, highWater and bufferStartPos become 100, so flushBuffer's one-based
    // putBytes writes the first new byte at position 101.
    highWater = this.lob.length();
    bufferStartPos = highWater;
    state = OPEN;
  }
}

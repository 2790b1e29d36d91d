/*
 * Copies binary data from a URL into an Oracle BLOB one block at a time, filling the Uploader
 * hooks. initBuffer sets the block size from a preference picked by the JDBC protocol. openSrc
 * opens the URL stream and records the length. Each read fills m_buffer and leaves exactly the
 * bytes read in m_srcBuffer, which the following write puts into the BLOB at the given offset, so
 * every write depends on the read just before it.
 */
package oracle.ord.media.annotator.handlers.db;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;

import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;
import oracle.sql.BLOB;

public class BLOBUploader extends Uploader
{

  //the buffer to be used for reading data
  private byte[] m_buffer            = null;
  /**
   * Holds the bytes from the last read. It is m_buffer itself when a full block arrived, or a
   * trimmed copy when fewer came, so its length is the count write sends.
   */
  private byte[] m_srcBuffer         = null;

  

  /**
   * The locator is later cast to BLOB in initBuffer and write, so lobLoc must be an
   * oracle.sql.BLOB.
   */
  protected BLOBUploader(PLSQLPreprocessor.UploadDirective ud,
                              Object lobLoc,
                              AnnTaskManager taskManager)
  {
    super( ud , lobLoc, taskManager );
  }


  //abstract methods implemented
  protected void closeSrc( Object src) throws IOException
  {
    ( ( InputStream ) src ).close();
  }//closeSrc
  

  protected void initBuffer() throws SQLException
  {
    Preferences pref = Preferences.getPrefs();
    String driverType = pref.getProperty(PreferenceConstants.SZ_CONN_JDBCPROT);
    String sizeStr    = "0";
    // A protocol ending in "oci8" uses the OCI block size preference; any other protocol uses the
    // thin one.
    if (driverType.endsWith("oci8")){
       sizeStr = pref.getProperty(PreferenceConstants.SZ_UPLOAD_OCI8_BLOB_BLOCK_SIZE);
     }
    else
     sizeStr = pref.getProperty(PreferenceConstants.SZ_UPLOAD_THIN_BLOB_BLOCK_SIZE);
    
    //parse in the block size
    //NumberFormatException is a run-time exception
    //wrap it with a SQLException in this method
    try
    {
      // m_iChunkSize is inherited from Uploader. The buffer is sized to exactly that many bytes,
      // so each read fetches at most one block.
      m_iChunkSize = new Integer( sizeStr ).intValue();
      m_buffer = new byte[ m_iChunkSize ];
      // Also asks the locator for the BLOB's own chunk size, for comparison in the trace only.
      Status.Trace("BLOBUploader: using block size of "
                   + m_iChunkSize + " bytes." +
                   "BLOB chunk size is " +
                    ( ( BLOB )m_obj).getChunkSize() );

    }
    catch ( NumberFormatException nfe)
    {
      // Wrapping means callers of initBuffer only have to handle SQLException, even for a
      // non-numeric preference such as "abc".
      throw ( new SQLException( "Invalid BLOB block size in Preferences. " + nfe  )  );
    }
  }//initBuffer

  protected Object openSrc(String url, int length) throws IOException
  {

    InputStream is  = null;
    
    // A malformed URL string throws MalformedURLException, which is an IOException.
    URL src     = new URL(url);
    this.m_iLength       = length;
    //open the InputStream
    URLConnection urlConn    = src.openConnection();
    is          = urlConn.getInputStream();

    // A length of zero or less means the caller did not know it, so the Content-Length header is
    // used; URLConnection reports -1 when that header is absent.
    if (this.m_iLength <= 0)
    {
      this.m_iLength = urlConn.getContentLength();
    }

    return is;
  }//openSrc

  protected int read(Object srcbol)  throws IOException 
  {
    InputStream is = (InputStream) srcbol;
    // InputStream.read may return fewer bytes than asked even before the end of the stream, so the
    // count, not the buffer size, decides what is written.
    int iRead      = is.read( m_buffer , 0 , m_buffer.length );

    //copy into srcBuffer
    m_srcBuffer = m_buffer;
    // With a 32768-byte block and a read returning 1000, m_srcBuffer becomes a new 1000-byte array
    // holding only those bytes, so no stale tail from an earlier block is written.
    if ( iRead != m_buffer.length )
    {
      //read last bytes
      m_srcBuffer = new byte[ iRead ];
      System.arraycopy(m_buffer, 0 , m_srcBuffer , 0 , iRead );
    }
    return iRead;
  }//read

  protected int write( int offset ) throws SQLException
  {
    //m_srcBuffer holds data that
    //should be written
    int bytesToWrite  = m_srcBuffer.length;
    // offset is the BLOB position supplied by the caller where this block starts. putBytes writes
    // the whole m_srcBuffer there.
    int bytesWritten  = ((BLOB)this.m_obj).putBytes( offset, m_srcBuffer );
    // A short write is turned into an SQLException carrying both counts, so a partial block cannot
    // pass unnoticed.
    if ( bytesWritten != bytesToWrite )
    {
      throw(new SQLException( "Error Writing to BLOB. Written " +
                            bytesWritten + " out of " +
                            bytesToWrite  )
         );
    }
    // The caller can use this count to move the offset forward for the next block.
    return bytesWritten;
  }

}

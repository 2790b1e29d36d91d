/*
 * Copies character data into an Oracle CLOB block by block through the Uploader hooks. Unlike the
 * BLOB case, the text to store is handed to openSrc directly and read through a StringReader;
 * nothing is fetched. initBuffer sets the block size from a protocol-dependent preference. Each
 * read leaves exactly the characters read in m_srcBuffer, which the next write puts into the CLOB
 * at the given offset.
 */
package oracle.ord.media.annotator.handlers.db;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;

import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;
import oracle.sql.CLOB;

public class CLOBUploader extends Uploader
{

  //the buffer to be used for reading data
  private char[] m_buffer            = null;
  /**
   * Either m_buffer itself after a full block or a trimmed copy after a shorter read; its length
   * is the number of characters write sends.
   */
  private char[] m_srcBuffer         = null;

  

  /**
   * The locator is cast to CLOB in initBuffer and write, so lobLoc must be an oracle.sql.CLOB.
   */
  protected CLOBUploader(PLSQLPreprocessor.UploadDirective ud,
                              Object lobLoc,
                              AnnTaskManager taskManager)
  {
    super( ud , lobLoc, taskManager );
  }


  //abstract methods implemented
  protected void closeSrc( Object src) throws IOException
  {
    ( ( Reader ) src ).close();
  }//closeSrc
  

  protected void initBuffer() throws SQLException
  {
    Preferences pref = Preferences.getPrefs();
    String driverType = pref.getProperty(PreferenceConstants.SZ_CONN_JDBCPROT);
    String sizeStr    = "0";
    // Protocols ending in "oci8" take the OCI CLOB block size preference; all others take the thin
    // one.
    if ( driverType.endsWith("oci8")){
       sizeStr = pref.getProperty(PreferenceConstants.SZ_UPLOAD_OCI8_CLOB_BLOCK_SIZE);
    }
    else
       sizeStr = pref.getProperty(PreferenceConstants.SZ_UPLOAD_THIN_CLOB_BLOCK_SIZE);
    
    //parse in the block size
    //NumberFormatException is a run-time exception
    //wrap it with a SQLException in this method
    try
    {
      // The block size counts characters here, because the buffer is a char array of that length.
      m_iChunkSize = new Integer( sizeStr ).intValue();
      m_buffer = new char[ m_iChunkSize ];
      Status.Trace("CLOBUploader: using block size of "
                   + m_iChunkSize + " bytes." +
                   "CLOB chunk size is " +
                    ( ( CLOB )m_obj).getChunkSize() );

    }
    catch ( NumberFormatException nfe)
    {
      // Callers only have to handle SQLException, even when the preference is not a number.
      throw ( new SQLException( "Invalid CLOB block size in Preferences. " + nfe  )  );
    }
  }//initBuffer

  protected Object openSrc(String url, int length) throws IOException
  {

    // The parameter named url carries the text itself, for example generated XML, so it is read
    // from memory rather than opened as a location.
    StringReader sr  = new StringReader( url );
    this.m_iLength   = length;
    
    if (this.m_iLength <= 0)
    {
      // If no positive length is given, the text's own length is used; "<a/>" gives 4.
      this.m_iLength = url.length();
    }
    return sr;
  }//openSrc

  protected int read(Object srcbol)  throws IOException 
  {
    Reader sr = (Reader) srcbol;
    // Reader.read can return fewer characters than the buffer holds, so the returned count decides
    // what write sends.
    int iRead       = sr.read( m_buffer , 0 , m_buffer.length );

    //copy into srcBuffer
    m_srcBuffer = m_buffer;
    // With a 4096-character block and 100 characters left, m_srcBuffer becomes a new 100-character
    // array, so no stale characters from an earlier block are written.
    if ( iRead != m_buffer.length )
    {
      //read last chars
      m_srcBuffer = new char[ iRead ];
      System.arraycopy(m_buffer, 0 , m_srcBuffer , 0 , iRead );
    }
    return iRead;
  }//read

  protected int write( int offset ) throws SQLException
  {
    //m_srcBuffer holds data that
    //should be written
    int charsToWrite  = m_srcBuffer.length;
    // putChars stores the whole of m_srcBuffer at offset, the CLOB position the caller supplies
    // for this block.
    int charsWritten  = ((CLOB)this.m_obj).putChars( offset, m_srcBuffer );
    // A short write is raised as an SQLException with both counts, so the upload does not go on
    // silently after a partial block.
    if ( charsWritten != charsToWrite )
    {
      throw(new SQLException( "Error Writing to CLOB. Written " +
                            charsWritten + " out of " +
                            charsToWrite  )
         );
    }
    return charsWritten;
  }

}

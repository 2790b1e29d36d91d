/*
 * Copies an upload source into a database object in chunks; createInstance picks CLOBUploader for
 * XML directives and BLOBUploader otherwise. Subclasses supply openSrc, initBuffer, read, write
 * and closeSrc, and executeRemoteUpload calls them in that order around the chunk loop. Progress
 * is reported to the shared task manager, scaled by the static totals from setTaskLeft and
 * setTotalLength, which every instance shares; setTotalLength needs a nonzero value before any
 * upload, since it is the divisor.
 */
package oracle.ord.media.annotator.handlers.db;

import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.utils.Status;

/**
 * <code>Uploader</code> encapsulates functionalities related to uploading local
 * files to database.
 */
public abstract class Uploader
{
  protected AnnTaskManager         m_annTskMngr;
  protected PLSQLPreprocessor.UploadDirective m_upld;
  protected Object                 m_obj;
  protected int                    m_iLength, m_iChunkSize;
  private int                      m_iTaskCurrent;
  private static int               ms_iTotalLen, ms_iTaskLeft;
  
  protected Uploader(PLSQLPreprocessor.UploadDirective upld, Object obj, AnnTaskManager tskMngr)
  {
    m_upld = upld;
    m_obj = obj;
    m_annTskMngr = tskMngr;
    // Task position at construction, used as the base that upload progress is added to.
    m_iTaskCurrent = tskMngr.getTaskCurrent();
    m_iChunkSize = 0;
  }
    
  protected abstract void closeSrc(Object src) throws java.io.IOException;
  public static Uploader createInstance(PLSQLPreprocessor.UploadDirective upld, Object obj, AnnTaskManager tskMngr)
  {
    // Use a CLOBUploader if the upload source is XML;
    // otherwise use a BLOBUploader.
    return ( upld.isXML() ?
               (Uploader)new CLOBUploader(upld, obj, tskMngr) : 
               (Uploader)new BLOBUploader(upld, obj, tskMngr)
           );
  }
    
  public void executeRemoteUpload() throws java.sql.SQLException, java.io.IOException
  {
    Object src;
    // The directive's length is cast to int before being handed to the subclass.
    src = openSrc(m_upld.getSource(), (int)m_upld.getLength());
        
    performUpload(src, m_obj);
    closeSrc(src);
  }
  
  protected abstract void initBuffer() throws java.sql.SQLException;
  protected abstract Object openSrc(String szSrc, int iLength) throws java.io.IOException;

  private void performUpload(Object src, Object dst) throws java.io.IOException, java.sql.SQLException
  {
    int iTotalRead = 0;
    int iTotalWrt = 0;
    int iWrtPos = 0;
    int iRetLen = 0;
    String szStatus = "";
    String szSrc = "";
    
    initBuffer();

    if ( m_upld.isXML() )
      szSrc = "Remote uploading of XML annotation...";
    else
      szSrc = "Remote uploading of '" + m_upld.getSource() + "'"; 
    Status.Verbose(szSrc + "...");
    
    java.util.Date startTime = new java.util.Date();
    while ( iTotalRead < m_iLength )
    {
      // Read successive chunks from the source
      // and write them to the destination
      iTotalRead += read(src);
      // iWrtPos sums the byte counts of earlier writes, and write gets a 1-based offset: the first
      // write(1) returning 100 makes the next call write(101).
      iWrtPos += iTotalWrt;
      iTotalWrt = write(iWrtPos + 1);

      // Integer progress, for example base 10, task left 50, total 1000 and 200 read gives 10 +
      // 200*50/1000 = 20; multiplying first keeps the fraction from truncating to zero.
      m_annTskMngr.setTaskCurrent(
        m_iTaskCurrent + (iTotalRead * ms_iTaskLeft) / ms_iTotalLen,
        szSrc
      );
    }
    java.util.Date endTime = new java.util.Date();

    // Elapsed milliseconds divided by 1000.0 give seconds with a fractional part.
    double dTimeUsed = ((new java.lang.Long(endTime.getTime()).doubleValue()) -
                        (new java.lang.Long(startTime.getTime()).doubleValue()) 
                       )/1000.0;
                     
    Status.Verbose(szSrc + "..." + "Done. Time elapsed: " + dTimeUsed + " seconds.");
  } 

  protected abstract int read(Object src) throws java.io.IOException;
  public static void setTaskLeft(int iTaskLeft) 
  {  
    ms_iTaskLeft = iTaskLeft; 
  }
  public static void setTotalLength(int iLen) 
  {  
    ms_iTotalLen = iLen;
  }
  protected abstract int write(int iWrtPos) throws java.sql.SQLException;
}

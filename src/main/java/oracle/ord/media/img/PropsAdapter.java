package oracle.ord.media.img;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.jdbc.driver.OracleDriver;
import oracle.jdbc.driver.OracleSQLException;
import oracle.ord.media.jai.io.BfileInputStream;
import oracle.ord.media.jai.io.BlobInputStream;
import oracle.sql.BFILE;
import oracle.sql.BLOB;

/**
 * Entry points that read an image from a database row or LOB, compute its properties through
 * PropsCore and report them either by printing or through one-element OUT arrays.
 */
public class PropsAdapter
{
  private static DebugPrinter debugPrinter = new DebugPrinter(false);
  
  /*
   *  TestBfileProps()
   *  
   *  Determine properties of the image in the row of table "bfiles" with
   *  the given id and print the results.  Operates on images of type BFILE.
   */
  public static void TestBfileProps(String id)  // id of the row in question
  {
    debugPrinter.print("Analyzing bfile image row " + id);
    ImgProps props = null;
    BFILE imageBfile = null;
    PreparedStatement stmt = null;
    ResultSet rset = null;
    
    try
    {
      // Obtain an Oracle driver
      OracleDriver dr = new OracleDriver();
      // Get a connection via the default connection.
      Connection conn = dr.defaultConnection();
      // Auto-commit is turned off, but this method only reads and never commits.
      conn.setAutoCommit(false);

      stmt = conn.prepareStatement("select data from bfiles where id = ?");
      stmt.setString(1, id);
      rset = stmt.executeQuery();
        
      // The return value of next() is ignored, so an id with no row fails at getObject and is only
      // printed by the generic Exception handler.
      rset.next();
      imageBfile = (BFILE) rset.getObject(1);

      BfileInputStream bfileStream = new BfileInputStream(imageBfile);
      props = PropsCore.GetProps(bfileStream);
      debugPrinter.print(props.getProperties());
    }
    catch(ImgException ex)
    {
      debugPrinter.print("Oracle Exception:");
      debugPrinter.print(ex);
    }
    catch (Exception ex)
    {
      debugPrinter.print("Caught exception:");
      debugPrinter.print(ex);
    }
    catch (Error ex)
    {
      debugPrinter.print("Caught error:");
      debugPrinter.print(ex);
    }

    // Close runs after every outcome of the first try, so the result set and statement are
    // released even when analysis failed; the connection itself is not closed here.
    try 
    {
      if (rset != null) rset.close();
      if (stmt != null) stmt.close();
    }
    catch (Exception ex)
    {
      debugPrinter.print(ex);
    }
  }
    
  /*
   *  TestBlobProps()
   *  
   *  Determine properties of the image in the row of table "blobs" with
   *  the given id and print the results.  Operates on images of type BLOB.
   */
  public static void TestBlobProps(String id)  // id of the row in question
  {
    debugPrinter.print("Analyzing blob image row " + id);
    ImgProps props = null;
    BLOB imageBlob = null;
    PreparedStatement stmt = null;
    ResultSet rset = null;
    
    try
    {
      // Obtain an Oracle driver
      OracleDriver dr = new OracleDriver();
      
      // Get a connection via the default connection.
      Connection conn = dr.defaultConnection();
      conn.setAutoCommit(false);

      stmt = conn.prepareStatement("select data from blobs where id = ?");
      stmt.setString(1, id);
      rset = stmt.executeQuery();
      // An id with no matching row is not detected here; the following getBlob call throws and the
      // failure is only printed.
      rset.next();
      imageBlob = (BLOB) rset.getBlob(1);

      BlobInputStream is = new BlobInputStream(imageBlob);
      props = PropsCore.GetProps(is);
      debugPrinter.print(props.getProperties());
    }
    catch(ImgException ex)
    {
      debugPrinter.print("Oracle Exception:");
      debugPrinter.print(ex);
    }
    catch (Exception ex)
    {
      debugPrinter.print("Caught exception:");
      debugPrinter.print(ex);
    }
    catch (Error ex)
    {
      debugPrinter.print("Caught error:");
      debugPrinter.print(ex);
    }

    try 
    {
      if (rset != null) rset.close();
      if (stmt != null) stmt.close();
    }
    catch (Exception ex)
    {
      debugPrinter.print(ex);
    }
  }

  /*
   *  getImageProperties()
   *  
   *  Determine properties of image specified by the passed BFILE and
   *  return the results as a set of OUT arrays.  The function's output
   *  status is returned.
   */
  public static int getImageProperties(
                     BFILE            inImage, 
                     Integer[]        outHeight,
                     Integer[]        outWidth,
                     Long[]           outLength,
                     String[]         outFileFormat,
                     String[]         outContentFormat,
                     String[]         outCompressionFormat,
                     String[]         ioErrText)
  {
    ImgProps           props = null;
    int                errNum = 0;
    String             errText = "";
    BfileInputStream   bfileStream = null;

    // Any failure ends up as an error number returned to the caller; nothing is thrown, and the
    // OUT arrays keep their old contents when analysis fails.
    try
    {
      // Create the BFILE stream.
      bfileStream = new BfileInputStream(inImage);
      
      // Obtain the properties of the image.
      props = PropsCore.GetProps(bfileStream);
      // Each OUT parameter is a one-element array and only index 0 is written; a shorter array
      // throws, and that throw is reported as error 2.
      outHeight  [0] = new Integer(props.getHeight());
      outWidth   [0] = new Integer(props.getWidth());
      outLength  [0] = new Long(props.getLength());
      outFileFormat[0] = props.getFileFormat();
      outContentFormat[0] = props.getContentFormat();
      outCompressionFormat[0] = props.getCompressionFormat();
    }
    
    catch(ImgException ex)
    {
      // Report the exception's error code and any database message.
      errNum = ex.getErrorCode();
      if (ex.hasDBErrorMessage())
        errText = ex.getDBErrorMessage();
    }
    
    catch(OracleSQLException ex)
    {
      // If we couldn't create the BfileInputStream, then set errNum to
      // 703; otherwise the exception was raised in GetProps(), and errNum
      // is set to 2.
      if (bfileStream == null)
        errNum = 703;
      else
        errNum = 2;
      errText = ex.getMessage();
    }

    catch (Exception ex)
    {
      // Same error numbers as above, but do not return an error message.
      if (bfileStream == null)
        errNum = 703;
      else
        errNum = 2;
    }

    catch (Error ex)
    {
      // Some other Error occurred -- we shouldn't even catch this, but
      // do so anyway, just in case.
      errNum = 2;
    }

    // If our stream encountered an error itself, then return that
    // error.
    try
    {
      // A database message recorded by the stream is appended after any message from the
      // exception, one per line, even when no exception was raised.
      if (bfileStream != null)
      {
        if (bfileStream.hasDBErrorMessage())
        {
          if (errText.length() > 0)
            errText = errText + "\n";
          errText = errText + bfileStream.getDBErrorMessage();
        }
      }
    }
    
    catch (Exception ex)
    {
      // A failure while reading the stream's own message replaces whatever error number was set
      // earlier.
      errNum = 599;
    }

    catch (Throwable ex)
    {
      errNum = 2;
    }

    // If there was an error message, then return it.
    try
    {
      // ioErrText[0] is written only when some message exists, so on success it keeps the caller's
      // value.
      if (errText.length() > 0)
        ioErrText[0] = errText;
    }

    catch (Throwable ex)
    {
      errNum = 2;
    }

    // Return the error number we came up with.
    return errNum;
  }

  /*
   *  getImageProperties()
   *  
   *  Determine properties of image specified by the passed BLOB and
   *  return the results as a set of OUT arrays.  The function's output
   *  status is returned.
   */
  public static int getImageProperties(
                     BLOB             inImage, 
                     Integer[]        outHeight,
                     Integer[]        outWidth,
                     Long[]           outLength,
                     String[]         outFileFormat,
                     String[]         outContentFormat,
                     String[]         outCompressionFormat,
                     String[]         ioErrText)
  {
    ImgProps           props = null;
    int                errNum = 0;
    String             errText = "";
    BlobInputStream    blobStream = null;

    // Same error mapping as the BFILE version: 703 if the stream could not be created, 2 for
    // failures after that, otherwise the ImgException code.
    try
    {
      // Create the BlobInputStream.
      blobStream = new BlobInputStream(inImage);
      
      // Obtain the properties of the image.
      props = PropsCore.GetProps(blobStream);
      outHeight  [0] = new Integer(props.getHeight());
      outWidth   [0] = new Integer(props.getWidth());
      outLength  [0] = new Long(props.getLength());
      outFileFormat[0] = props.getFileFormat();
      outContentFormat[0] = props.getContentFormat();
      outCompressionFormat[0] = props.getCompressionFormat();
    }
    
    catch(ImgException ex)
    {
      // Report the exception's error code and any database message.
      errNum = ex.getErrorCode();
      if (ex.hasDBErrorMessage())
        errText = ex.getDBErrorMessage();
    }
    
    catch(OracleSQLException ex)
    {
      // If we couldn't create the BlobInputStream, then set errNum to
      // 703; otherwise the exception was raised in GetProps(), and errNum
      // is set to 2.
      if (blobStream == null)
        errNum = 703;
      else
        errNum = 2;
      errText = ex.getMessage();
    }

    catch (Exception ex)
    {
      // Same error numbers as above, but do not return an error message.
      if (blobStream == null)
        errNum = 703;
      else
        errNum = 2;
    }

    catch (Error ex)
    {
      // Some other Error occurred -- we shouldn't even catch this, but
      // do so anyway, just in case.
      errNum = 2;
    }

    // If our stream encountered an error itself, then return that
    // error.
    try
    {
      // Stream-side database messages are added after any exception message, separated by a
      // newline.
      if (blobStream != null)
      {
        if (blobStream.hasDBErrorMessage())
        {
          if (errText.length() > 0)
            errText = errText + "\n";
          errText = errText + blobStream.getDBErrorMessage();
        }
      }
    }
    
    catch (Exception ex)
    {
      errNum = 599;
    }

    catch (Throwable ex)
    {
      errNum = 2;
    }

    // If there was an error message, then return it.
    try
    {
      if (errText.length() > 0)
        ioErrText[0] = errText;
    }

    catch (Throwable ex)
    {
      errNum = 2;
    }

    // Return the error number we came up with.
    return errNum;
  }
}

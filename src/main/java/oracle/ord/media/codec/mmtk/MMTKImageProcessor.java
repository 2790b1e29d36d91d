/*
 * Hands image work on database LOBs to PL/SQL stored functions over the calling session's
 * server-side JDBC connection. getProperties asks mmtk_getProperties for an image's size and
 * formats and returns them in a Properties object. process asks mmtk_process to convert the input
 * into the output BLOB. Both methods accept only BlobInputStream or BfileInputStream input, since
 * those are the streams they can unwrap to a locator. A nonzero return code from either function
 * becomes an IOException; an OracleSQLException becomes a RuntimeImgException with a numeric code,
 * and any other SQLException becomes a plain RuntimeException.
 */
package oracle.ord.media.codec.mmtk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.driver.OracleCallableStatement;
import oracle.jdbc.driver.OracleSQLException;
import oracle.ord.media.codec.jpeg.TemporaryLob;
import oracle.ord.media.img.DebugPrinter;
import oracle.ord.media.img.RuntimeImgException;
import oracle.ord.media.jai.io.BfileInputStream;
import oracle.ord.media.jai.io.BlobInputStream;
import oracle.ord.media.jai.io.ExtBlobOutputStream;
import oracle.sql.BFILE;
import oracle.sql.BLOB;

public class MMTKImageProcessor {

	private static DebugPrinter debugPrinter = new DebugPrinter(false);


    /**
     * Unwraps the stream to its BLOB or BFILE locator and binds it, rather than reading bytes in
     * Java. The result keys are height, width, contentLength, fileFormat, contentFormat and
     * compressionFormat.
     */
    public static Properties getProperties (InputStream lobstrm) throws IOException {
  
	  	Connection conn;
	  	CallableStatement proc;
	  	Properties prop; 
	  	BLOB lob = null;
	  	BFILE bfile = null;
	  	// Chooses between the standard setBlob and the driver-specific setBfile below, because the
	  	// plain CallableStatement interface has no BFILE setter.
	  	boolean isBlob = true;

	  	if (lobstrm instanceof BlobInputStream) {
	  			lob = ((BlobInputStream) lobstrm).getBLOB();
			 		debugPrinter.print("It is BlobInputStream...");
	  	}
	  	else if (lobstrm instanceof BfileInputStream){
	  			bfile = ((BfileInputStream) lobstrm).getBFILE();
	  			isBlob = false;
	  			debugPrinter.print("It is BfileInputStream...");
	  	}
	  	else {
	  			debugPrinter.print(lobstrm.getClass().getName());
	  			// Any other stream has no locator that could be bound to the PL/SQL parameter.
	  			throw new IOException("Can not read from stream other than blob and bfile");
	  	}
	  	try {  
			  	// The default-connection URL returns the connection of the current database
			  	// session, so this code only works when it runs inside the server.
			  	conn = DriverManager.getConnection("jdbc:default:connection:");
	      	// Parameter layout: 1 is the integer return code, 2 is the input LOB, 3 to 5 are
	      	// height, width and content length, and 6 to 8 are the file, content and compression
	      	// format strings.
	      	proc = conn.prepareCall("{?=call ORDSYS.ORDImgExtCodec_Pkg.mmtk_getProperties(?, ?, ?, ?, ?, ?, ?)}");
	       	proc.registerOutParameter(1, java.sql.Types.INTEGER);
	       	proc.registerOutParameter(3, java.sql.Types.INTEGER); 
	       	proc.registerOutParameter(4, java.sql.Types.INTEGER);
	       	proc.registerOutParameter(5, java.sql.Types.INTEGER);
	       	proc.registerOutParameter(6, java.sql.Types.VARCHAR);
	       	proc.registerOutParameter(7, java.sql.Types.VARCHAR);
	       	proc.registerOutParameter(8, java.sql.Types.VARCHAR);
		  		if (isBlob)
		  			proc.setBlob(2, lob);
		  		else
		  			((OracleCallableStatement)proc).setBfile(2, bfile);
		  		debugPrinter.print("pl/sql statement set ok");
	      	proc.execute();
	      	int rc = proc.getInt(1);
	      	debugPrinter.print("The result of getproperties is " + rc);
          // Any nonzero code is treated as failure, and no properties are returned.
          if (rc != 0)
          	throw new IOException("error in decoding");
          prop = new Properties();
          // getInt yields 0 for an SQL NULL, so a missing size shows up as "0". A NULL format
          // string would make setProperty throw NullPointerException, and that exception is not
          // caught here.
          prop.setProperty("height", (new Integer(proc.getInt(3))).toString());
          prop.setProperty("width", (new Integer(proc.getInt(4))).toString());
          prop.setProperty("contentLength", (new Integer(proc.getInt(5)).toString()));
          prop.setProperty("fileFormat", proc.getString(6));
          prop.setProperty("contentFormat", proc.getString(7));
          prop.setProperty("compressionFormat", proc.getString(8));
          debugPrinter.print(prop);
          proc.close();
      	return prop;
	  } catch (OracleSQLException e) {
	      throw new RuntimeImgException(703, e);
	  } catch (java.sql.SQLException e) {
	  		debugPrinter.print(e);
	  		throw new RuntimeException(e.getMessage());
  		}          
	}
	
	/**
	 * Binds the command, the headerless description, the input locator and the output BLOB to
	 * mmtk_process. If the function returns a new output locator, that locator is stored back on
	 * the output stream.
	 */
	public static void process (String command, String headerLessInfo, InputStream lobstrmin, OutputStream lobstrmout) throws java.io.IOException {
			
		Connection conn;
	  	CallableStatement proc;
	  	BLOB lobin = null;
	  	BLOB lobout = null;
	  	BFILE bfilein = null;
	  	boolean isBlob = true;
	  	boolean isTemporaryOutLob;
	  	debugPrinter.print("MMTK process: ");
	  	debugPrinter.print("Command: " + command);
	  	debugPrinter.print("HeaderlessInfo: " + headerLessInfo);
	  	
	  	// The output stream is checked before the input stream, so a wrong output type fails
	  	// first.
	  	if (lobstrmout instanceof ExtBlobOutputStream) 
	  			lobout = ((ExtBlobOutputStream) lobstrmout).getBLOB();
	  	else
	  			throw new IOException("Can not write to outPutstream other than BlobOutputstrema");
	  	try {
	  			// Whether the output BLOB is temporary decides below whether parameter 5 is
	  			// input-only or also read back.
	  			isTemporaryOutLob = TemporaryLob.isTemporary(null,lobout);
	  	} catch (OracleSQLException e) {
	  			throw new RuntimeImgException(703, e);
	  			
	  	} catch (java.sql.SQLException e) {
	  			debugPrinter.print(e);
	  		  throw new IOException("Error in output lob: "+e.getMessage());
  		}	  	
	  	if (lobstrmin instanceof BlobInputStream) {
	  			lobin = ((BlobInputStream) lobstrmin).getBLOB();
			 		debugPrinter.print("It is BlobInputStream...");
	  	}
	  	else if (lobstrmin instanceof BfileInputStream){
	  			bfilein = ((BfileInputStream) lobstrmin).getBFILE();
	  			isBlob = false;
	  			debugPrinter.print("It is BfileInputStream...");
	  	}
	  	else {
	  			debugPrinter.print(lobstrmin.getClass().getName());
	  			throw new IOException("Can not read from stream other than blob and bfile");
	  	}
	  	

	  	try {  
			  	conn = DriverManager.getConnection("jdbc:default:connection:");
	      	// Parameter 1 is the integer return code; 2 to 5 are the command, the headerless info,
	      	// the input LOB and the output BLOB.
	      	proc = conn.prepareCall("{?=call ORDSYS.ORDImgExtCodec_Pkg.mmtk_process(?, ?, ?, ?)}");
	       	proc.registerOutParameter(1, java.sql.Types.INTEGER);
	       	proc.setString(2, command);
	       	proc.setString(3,headerLessInfo);
		  		if (isBlob) {
		  			proc.setBlob(4,lobin);
		  			debugPrinter.print("length of inputLob is " + lobin.length());
		  		}
		  		else
		  			((OracleCallableStatement)proc).setBfile(4,bfilein);
		  		proc.setBlob(5, lobout);
		  		// Only a non-temporary output BLOB gets parameter 5 registered as OUT. A temporary
		  		// one stays input-only, and the caller's locator is kept.
		  		if (!isTemporaryOutLob) 
		  			proc.registerOutParameter(5, java.sql.Types.BLOB);
		  		debugPrinter.print("pl/sql statement set ok");
	      	proc.execute();
	      	int rc = proc.getInt(1);
	      	debugPrinter.print("The result of encoding is " + rc);
          if (rc != 0)
          	throw new IOException("error in decoding");
          
          if (!isTemporaryOutLob) {
          	// Putting the returned locator on the stream lets callers that later call getBLOB,
          	// such as CvtAdapter.imageConvert, see the new locator.
          	lobout = (BLOB)proc.getBlob(5);
          	((ExtBlobOutputStream) lobstrmout).setBLOB(lobout);
          }
          debugPrinter.print("The length of the encoded image is " + lobout.length());
          proc.close();
          
	  } catch (OracleSQLException e) {
	      // Uses a different error number than getProperties, so callers can tell the two calls
	      // apart.
	      throw new RuntimeImgException(714, e);
	  } catch (java.sql.SQLException e) {
	  		debugPrinter.print(e);
	  		throw new RuntimeException(e.getMessage());
  		}    
		  
	}
}

/*
 * Connects database callers to CvtCore.Convert by wrapping LOB locators in the matching input and
 * output streams. The Test helpers look up the source row by id and the destination row in the
 * blobs table with a lock, then convert. Anything they catch is only printed, and they close their
 * statements. The imageConvert overloads never throw. They return an integer code, hand back the
 * possibly replaced output locator in outblob[0], and put the collected database messages in
 * dbErrorMessage[0]. The one-element arrays act as out parameters.
 */
package oracle.ord.media.img;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.jdbc.driver.OracleDriver;
import oracle.jdbc.driver.OracleSQLException;
import oracle.ord.media.jai.io.BfileInputStream;
import oracle.ord.media.jai.io.BlobInputStream;
import oracle.ord.media.jai.io.ExtBlobOutputStream;
import oracle.sql.BFILE;
import oracle.sql.BLOB;

/**
 * Entry points for the image conversion functions of the Image Extension,
 * plus simple test helpers that read the source image from the "bfiles" or
 * "blobs" table and write the result into the "blobs" table.
 */
public class CvtAdapter {

    private static DebugPrinter debugPrinter = new DebugPrinter(false);

    /**
     * Converts the BFILE in the bfiles row named by fromID into the BLOB in the blobs row named by
     * toID. This method never commits.
     */
    public static void TestBfileCvt(String fromID, String toID, String command, String headerless) {
    	debugPrinter.print("Convert from: " + fromID);
    	debugPrinter.print("_         to: " + toID);
    	debugPrinter.print("_    command: " + command);

        Connection             conn = null;
        PreparedStatement      stmt = null;
        PreparedStatement      updateStmt = null;
        ResultSet              rset = null;
        
        try {
			// Get a defaultConnection for our conversions
			OracleDriver driver = new OracleDriver();
			// defaultConnection gives the current session's server-side connection. Autocommit is
			// then turned off, so the row lock and the LOB write stay in the caller's transaction.
			conn=driver.defaultConnection();
			
			// Turn off autocommit
			conn.setAutoCommit(false); 
        
            stmt = conn.prepareStatement("select data from bfiles where id = ?");
            stmt.setString(1, fromID);
            rset = stmt.executeQuery();
            // If no row matches, next() returns false, and the getObject call after it throws an
            // SQLException, which the generic catch prints.
            rset.next();
            BFILE inBfile = (BFILE)rset.getObject(1);
            
			// FOR UPDATE locks the destination row, which the database requires before a
			// persistent LOB can be written.
			updateStmt = conn.prepareStatement("select data from blobs where id = ? for update");
			updateStmt.setString(1, toID);
			rset = updateStmt.executeQuery();
			rset.next();
			BLOB outBlob = (BLOB)rset.getBlob(1);
            
            // A null headerless string makes CvtCore detect the input format from the stream
            // content.
            CvtCore.Convert(new BfileInputStream(inBfile), new ExtBlobOutputStream(outBlob), command, headerless);
        }
        catch (ImgException e) {
            debugPrinter.print("Oracle Exception:");
            debugPrinter.print(e);
        }
        catch (Exception e) {
            debugPrinter.print("Caught exception:");
            debugPrinter.print(e);
        }
        catch (Error e) {
            debugPrinter.print("Caught error:");
            debugPrinter.print(e);
        }
        
        // Runs on both the success and failure paths, because every throwable above has been
        // caught. rset refers to the second query's result set by this point.
        try {
            if (rset != null)
                rset.close();
            
            if (stmt != null)
                stmt.close();
            
            if (updateStmt != null)
                updateStmt.close();
        }
        catch (Exception e) {
            debugPrinter.print(e);
        }
    }

    /**
     * Same steps as TestBfileCvt, except the source is read without a lock from the blobs table's
     * data column.
     */
    public static void TestBlobCvt(String fromID, String toID, String command, String headerless) {
    	debugPrinter.print("Convert from: " + fromID);
    	debugPrinter.print("_         to: " + toID);
    	debugPrinter.print("_    command: " + command);

        Connection             conn = null;
        PreparedStatement      stmt = null;
        PreparedStatement      updateStmt = null;
        ResultSet              rset = null;

        try {
			// Get a defaultConnection for our conversions
			OracleDriver driver = new OracleDriver();
			conn=driver.defaultConnection();
			
			// Turn off autocommit
			conn.setAutoCommit(false); 
        
            stmt = conn.prepareStatement("select data from blobs where id = ?");
            stmt.setString(1, fromID);
            rset = stmt.executeQuery();
            rset.next();
            BLOB inBlob = (BLOB)rset.getBlob(1);
            
			updateStmt = conn.prepareStatement("select data from blobs where id = ? for update");
			updateStmt.setString(1, toID);
			rset = updateStmt.executeQuery();
			rset.next();
			BLOB outBlob = (BLOB)rset.getBlob(1);
            
            CvtCore.Convert(new BlobInputStream(inBlob), new ExtBlobOutputStream(outBlob), command, headerless);
        }

        catch (ImgException e) {
            debugPrinter.print("Oracle Exception:");
            debugPrinter.print(e);
        }
        catch (Exception e) {
            debugPrinter.print("Caught exception:");
            debugPrinter.print(e);
        }
        catch (Error e) {
            debugPrinter.print("Caught error:");
            debugPrinter.print(e);
        }
        
        try {
            if (rset != null)
                rset.close();
            
            if (stmt != null)
                stmt.close();
            
            if (updateStmt != null)
                updateStmt.close();
        }

        catch (Exception e) {
            debugPrinter.print(e);
        }
    }

    /**
     * Passing null for the headerless info means the format is taken from the input itself.
     */
    public static void TestNoHdrBfileCvt(String fromID, String toID, String command) {        
        TestBfileCvt(fromID, toID, command, null);
    }

    public static void TestNoHdrBlobCvt(String fromID, String toID, String command) {
        TestBlobCvt(fromID, toID, command, null);
    }
    
    /**
     * Returns 0 on success; otherwise it returns the ImgException's code, or a code chosen below
     * from where the failure happened.
     */
    public static int imageConvert(String command, String headerlessInfo, BFILE inbfile, 
			BLOB[] outblob, String[] dbErrorMessage) {
			
		//get the errorcode to be returned
		int errorcode = 0;
		//get the dbErrorMessage
		String errMessage = "";
		
		BfileInputStream inputStream = null;
        ExtBlobOutputStream outputStream = null;
        
		try 
		{
	       	
	        inputStream = new BfileInputStream(inbfile);
	        outputStream = new ExtBlobOutputStream(outblob[0]);
	        
	        CvtCore.Convert(inputStream, outputStream, command, headerlessInfo);
	    	// The stream's BLOB is copied back because the conversion may replace it (see
	    	// MMTKImageProcessor.process), so outblob[0] can differ from the locator passed in.
	    	outblob[0] = outputStream.getBLOB();
	    	
		} //imgexception, mapping the error number
		  catch (ImgException e) 
		  {     
		  	errorcode = e.getErrorCode();
		  	if(e.hasDBErrorMessage())
		  	{
		  		errMessage = e.getDBErrorMessage();
		  	}
		  } 
		  
		 	catch (OracleSQLException e) 
		 	{    
			 	// Which construction step failed is inferred from which variable is still null. If
			 	// the input constructor threw, the code is 703; if the output constructor threw,
			 	// it is 710; if the conversion itself failed, it is 2.
			 	if (inputStream==null) 
					errorcode = 703 ;
			 	else if(outputStream==null) 
					errorcode = 710 ;
		 		else
			 		errorcode = 2;
		    // Only this branch keeps the exception text; the generic Exception branch below leaves
		    // errMessage empty.
		    errMessage = e.getMessage();
		 	}
		  
		  catch (Exception e) 
		  {       
		  	if (inputStream==null) 
					errorcode = 703 ;
			 	else if(outputStream==null) 
					errorcode = 710 ;
		 		else
			 		errorcode = 2;
		  }
		
		
		  catch (Error e) 
		  {      
		  	errorcode = 2;
		  }           
		
		try 
		{	
			// Messages held by the streams are appended after any exception text, one per line.
			// For example, "A" from the exception, "B" from the input and "C" from the output give
			// "A\nB\nC".
			if(inputStream!=null && inputStream.hasDBErrorMessage())
			{
		   		if(errMessage.length()>0)
					errMessage =errMessage + "\n";
					
		   		errMessage = errMessage +inputStream.getDBErrorMessage();
		  	}
			 		
		  if(outputStream!=null && outputStream.hasDBErrorMessage())
		  {
		   	if(errMessage.length()>0)
		   		errMessage =errMessage +"\n";
		   		
				errMessage = errMessage +outputStream.getDBErrorMessage();
		  }
		 
		} 
			catch (Exception e) 
			{        	
				// A failure here replaces whatever code was set earlier.
				errorcode = 599;
			}
		
			catch (Throwable t) 
			{      
				errorcode = 2;
			}
		
		try 
		{   
			// dbErrorMessage[0] is left unchanged when there is nothing to report. A null or empty
			// array throws, and the throwable is caught and turned into code 2.
			if(errMessage.length()>0)
				dbErrorMessage[0]=errMessage;
		} 
			catch (Throwable t) 
			{      
				errorcode = 2;
			}
		
		return errorcode;
	}
	
	/**
	 * Same code mapping and message joining as the BFILE overload; only the input stream type
	 * differs.
	 */
	public static int imageConvert(String command, String headerlessInfo, BLOB inblob, 
			BLOB[] outblob, String[] dbErrorMessage) {
			
		//get the errorcode to be returned
		int errorcode = 0;
		//get the dbErrorMessage
		String errMessage = "";
		
		BlobInputStream inputStream = null;
        ExtBlobOutputStream outputStream = null;
        
		try 
		{
	       	
	        // If inblob is rejected here, outputStream is still null, and the code becomes 703
	        // below.
	        inputStream = new BlobInputStream(inblob);
	        outputStream = new ExtBlobOutputStream(outblob[0]);
	        
	        CvtCore.Convert(inputStream, outputStream, command, headerlessInfo);
	    	outblob[0] = outputStream.getBLOB();
	    	
		} //imgexception, mapping the error number
		  catch (ImgException e) 
		  {     
		  	errorcode = e.getErrorCode();
		  	if(e.hasDBErrorMessage())
		  	{
		  		errMessage = e.getDBErrorMessage();
		  	}
		  } 
		  
		 	catch (OracleSQLException e) 
		 	{    
			 	// The same null checks as the BFILE overload select 703, 710 or 2.
			 	if (inputStream==null) 
					errorcode = 703 ;
			 	else if(outputStream==null) 
					errorcode = 710 ;
		 		else
			 		errorcode = 2;
		    errMessage = e.getMessage();
		 	}
		  
		  catch (Exception e) 
		  {       
		  	if (inputStream==null) 
					errorcode = 703 ;
			 	else if(outputStream==null) 
					errorcode = 710 ;
		 		else
			 		errorcode = 2;
		  }
		
		
		  catch (Error e) 
		  {      
		  	errorcode = 2;
		  }           
		
		try 
		{	
			// The input stream's message comes first, then the output stream's, matching the BFILE
			// overload.
			if(inputStream!=null && inputStream.hasDBErrorMessage())
			{
		   		if(errMessage.length()>0)
					errMessage =errMessage + "\n";
					
		   		errMessage = errMessage +inputStream.getDBErrorMessage();
		  	}
			 		
		  if(outputStream!=null && outputStream.hasDBErrorMessage())
		  {
		   	if(errMessage.length()>0)
		   		errMessage =errMessage +"\n";
		   		
				errMessage = errMessage +outputStream.getDBErrorMessage();
		  }
		 
		} 
			catch (Exception e) 
			{        	
				errorcode = 599;
			}
		
			catch (Throwable t) 
			{      
				errorcode = 2;
			}
		
		// Writing into the caller's array can throw only when the array is null or empty; that
		// throwable is caught and turned into code 2.
		try 
		{   
			if(errMessage.length()>0)
				dbErrorMessage[0]=errMessage;
		} 
			catch (Throwable t) 
			{      
				errorcode = 2;
			}
		
		return errorcode;
	}
	
}  // CvtAdapter class

/*
 * Manages one JDBC connection to an Oracle database and runs annotation scripts through it.
 * Connection settings come from Preferences, from constructor arguments, or from an existing
 * Connection. initConnection opens the connection with autocommit off and loads the metadata.
 * executeStatement splits a script at the first line starting with DECLARE. It runs the earlier
 * statements one by one, then runs the PL/SQL block, whose OUT parameters are LOB locators that
 * Uploader instances fill. Errors roll back and close the connection; commit ends the transaction
 * either way. The metadata helpers need initConnection to have run, because they read
 * m_dbMetaData.
 */
package oracle.ord.media.annotator.handlers.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.net.TNSAddress.SOException;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.listeners.OutputListener;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;

public class JDBCAdapter
	{
	// Class variables

	private String m_szJDBCProt               = null;
	private String m_szURL                    = null;
	private String m_szUserName               = null;
	private String m_szPassword               = null;
	private String m_szDriver                 = null;


   private Connection                 m_cxnCurr      = null;
   /**
    * Set to true only by initConnection. closeConnection, commit, and the error paths of
    * executeStatement and initConnection set it back to false.
    */
   private boolean                    m_bConnected   = false;
   
	private Status                     m_sStatus      = Status.getStatus();
   /**
    * Loaded by initConnection; getPrimaryKeys and getTableNames read it.
    */
   private DatabaseMetaData           m_dbMetaData;
	private ResultSet                  m_rsCurr;
	private ResultSetMetaData          m_rsMetaData;
	private String                     m_szColNames[];
	private Vector                     m_vctRows;
	

	// Constructor
   
   public JDBCAdapter()
   {
      // Loads user, password, protocol, driver and service from Preferences.
      initParams();
   }
   
   /*
      This constructor sets up the connections params
      based on the URL, username, pwd
      arguments.
   */
	public JDBCAdapter(String szUserName,
							 String szPassword,
                      String szContact,   
                      String szJDBCProt)
	{
      // Figure out the connection information
      Preferences prefsManager = Preferences.getPrefs();
   
      m_szUserName = szUserName;
      m_szPassword = szPassword;
      m_szJDBCProt = szJDBCProt;
      // The driver class always comes from Preferences in this constructor; only the credentials,
      // contact and protocol come from the arguments.
      m_szDriver   = prefsManager.getProperty( 
                                        PreferenceConstants.SZ_CONN_DRIVER);
      // For example, protocol "jdbc:oracle:thin" and contact "host:1521:orcl" give
      // "jdbc:oracle:thin:@host:1521:orcl".
      m_szURL = m_szJDBCProt + ":@" + szContact;
		
	}


	/*
      This constructor sets up the connections params
      based on the URL, username, pwd
      arguments.
   */

	public JDBCAdapter(String szUserName,
							 String szPassword,
                      String szContact,
                      String szDriver,
                      String szJDBCProt)
	{
		Preferences.getPrefs();
                
      m_szUserName = szUserName;
      m_szPassword = szPassword;
      m_szJDBCProt = szJDBCProt;
      m_szDriver   = szDriver;
      // Builds the URL the same way as the constructor above, but uses the given driver class
      // instead of the preference.
      m_szURL       = m_szJDBCProt + ":@" +  szContact;		
		
	}

   
	public JDBCAdapter( Connection cx )
	{
		Preferences.getPrefs();
                
		// Only the connection is kept and every setting is null. m_bConnected stays false until
		// initConnection, which then reads the user name from the connection's metadata instead of
		// connecting again.
		m_cxnCurr   = cx;
      m_szUserName = null;
      m_szPassword = null;
      m_szJDBCProt = null;
      m_szDriver   = null;
      m_szURL       =  null;
		
	}



	// Utility Methods

	public void closeConnection()
	{
      // Without a connection there is nothing to do.
      if( m_cxnCurr != null ) 
      {
         Status.Trace( "Closing connection as user <" 
                                 + m_szUserName + ">...");
         try
         {
            m_cxnCurr.close();
            m_bConnected = false;
            Status.Verbose( "Connection closed for user <"
                                    + m_szUserName + "> @ " + m_szURL);
         }
         catch (SQLException cexc)
         {
             Status.Verbose( "Failed in closing connection");
         }
         finally
         {
            // The reference is cleared even when close fails, so a later initConnection opens a
            // new connection.
            m_cxnCurr = null;
         }
      }
   }
	
	
	public void commit(boolean bCommit) 
			 throws SQLException
	{
		// true commits and false rolls back. Either way the connection is closed and dropped, so
		// initConnection must run again before more work.
		if (bCommit)
		{
			Status.Verbose("Committing... ");
			m_cxnCurr.commit();
			Status.Verbose("Committing... Done");
			
			m_cxnCurr.close();
		}
		else
		{
			Status.Verbose("Rolling Back: User Request...");
			m_cxnCurr.rollback();
			Status.Verbose("Rolling Back: User Request... Done");
			m_cxnCurr.close();
		}
		m_bConnected = false;
		m_cxnCurr    = null;
		
	}
      

   
	public Connection establishConnection()
		throws SQLException, ClassNotFoundException,
				 oracle.net.TNSAddress.SOException
	{
			// Loading the driver class lets it register with DriverManager before getConnection
			// looks for a matching driver.
			Class.forName (m_szDriver);
      
			Status.Trace( "Class " + m_szDriver + " loaded");
		

			Status.Trace( "Establishing connection with ");
			Status.Trace( "\tURL:      "  + m_szURL);
			Status.Trace( "\tUserName: " + m_szUserName + " ...");
			m_cxnCurr  = DriverManager.getConnection( m_szURL ,
																  m_szUserName ,
																  m_szPassword);
			Status.Trace( "Establishing connection... Done");
			
			//change the default autocommit to false
			m_cxnCurr.setAutoCommit( false );
			
			// Autocommit was just turned off, so the single statements and the LOB uploads of
			// executeStatement form one transaction, ended by commit or by the rollback on error.
			return m_cxnCurr;

	}

   
	public Vector executeInSingleStatements(
						String jdbcString,
						ResultSetClient rsClient)
      throws SQLException
	{

		// Splits only on ';' characters. For example, "CREATE TABLE t(x INT);INSERT INTO t
		// VALUES(1);" gives two statements, and a trailing whitespace-only piece is skipped below.
		StringTokenizer st         = new StringTokenizer( jdbcString,";" );
      Vector          rsVector   = new Vector();

		while ( st.hasMoreTokens() )
		{
			if ( st == null )
				break;

			String szQuery = st.nextToken();

			if ( szQuery == null )
				break;
			if ( szQuery.trim().length() == 0 )
				continue;
			// Without a connection the loop stops and the remaining statements are not run; no
			// error is raised.
			if ( m_cxnCurr == null )
				break;

			boolean bAutoCommit = m_cxnCurr.getAutoCommit();
			Status.Trace( "AutoCommit is:<" + bAutoCommit + ">" );
			Statement stmt      = m_cxnCurr.createStatement();
			Status.Trace( "Executing single statement...");
			Status.Trace( "<" + szQuery + ">" );
			if ( stmt != null )
			{
				// execute returns true only when the statement produced a ResultSet. That set goes
				// to rsClient, if one is given, and is closed afterwards.
				boolean bIsResultSet = stmt.execute( szQuery );
				if ( bIsResultSet )
				{
					ResultSet rs = stmt.getResultSet();
               if ( rsClient != null )
					rsClient.useResultSet( rs );

					if (rs!=null)
					{
						rs.close();
					}
				}
			}
			else
				break;

			Status.Trace( "Executing single statement... Done>" );
			stmt.close();
		}
      return rsVector;
	}

		
	
	private void executePLSQLBlock(String           jdbcString,
                                  Vector           ulDirectiveList,
                                  AnnTaskManager   taskManager)
    throws SQLException, java.io.IOException
	{
        
		Status.Trace( "<" + jdbcString + ">" );
		// An empty block means no PL/SQL ran, so no OUT locators exist and no uploads take place.
		if ( jdbcString.trim().length() == 0 )
			return;
		
		CallableStatement stmt = null;
		stmt                   = m_cxnCurr.prepareCall( jdbcString );

      //item i in ulDirectiveList is
      //matched with OUT parameter i+1
      int iSize=ulDirectiveList.size();
      // The block must contain one OUT placeholder per directive, in the same order. XML
      // directives get a CLOB and the rest a BLOB, which decides whether the locator reaches a
      // CLOB or a BLOB uploader.
      for (int i=0; i< iSize; i++)
        {
         //register the OUT parameters

         if(((PLSQLPreprocessor.UploadDirective)ulDirectiveList.elementAt(i)).isXML()) {
             //This is an XML Output item
            stmt.registerOutParameter( i+1 , Types.CLOB );
         }
          else {
            stmt.registerOutParameter( i+1 , Types.BLOB );
         }
      }//for
		
		// After the block runs, each OUT parameter holds a LOB locator that the uploads below
		// write into, inside the same transaction.
		stmt.executeUpdate();
      
      //get current progress bar values
      //after PL/SQL block execution
      int progCurr = taskManager.getTaskCurrent();
      // The progress still to be reported is the task end minus the current value. With an end of
      // 100 and a current value of 10, uploads have 90 units.
      int progRemaining = taskManager.getTaskEnd() - progCurr;

		int iNumUploads = ulDirectiveList.size();
      // Now that we have completed that portion of processing,
      // it is the client's job to upload the binary data
      if (iNumUploads != 0) {

          Object outPar = null;
          
          // The sum of all directive lengths. Each uploader gets the total for the whole batch,
          // not only its own length.
          int totalLength = 0;
          for (int i=0; i < iSize; i++)
          {
              totalLength += ( (PLSQLPreprocessor.UploadDirective)ulDirectiveList.elementAt(i) )
              .getLength();
          }
          

          int progStep = progRemaining / iNumUploads;
          
          m_sStatus.Report( ( short ) 0 , "Remotely uploading media sources and XML...");
          
          for (int i=0; i<iSize; i++)
          {
              outPar            = stmt.getObject( i + 1);
              PLSQLPreprocessor.UploadDirective ud = ( PLSQLPreprocessor.UploadDirective) ulDirectiveList.elementAt( i );
              //the tm will set the total progress value
              //this is needed to determine what percentage is one chunk
              //for the total  number of bytes to transfer is extracted from the
              //UploadDirective object
              Uploader.setTotalLength( totalLength);
              Uploader.setTaskLeft(progRemaining);
            
              //use the factory method to create the Uploader instance
              Uploader ul = Uploader.createInstance(ud, outPar, taskManager);
              ul.executeRemoteUpload();
            }// for
          
          m_sStatus.Report( ( short ) 0 , "Remotely uploading media sources and XML...Done");
      }
      else 
      {
         m_sStatus.Report( ( short ) 0 , "No Uploads specified");
      }
		stmt.close();
	}

   
   
	/*This method handles the remaining portions of the 
      input jdbcString.

      It does the following:
         -Function determines the SQL statement
          in jdbcString will be executed
         -Executes each SQL statement one at a time,
          going in order from top to bottom
         -Executes each PLSQL block one at a time,
          going in order from top to bottom
         -Uploads binary data
         
         
   */
	public void executeStatement(String jdbcString,
										  Vector ulDirectiveList,
                                 AnnTaskManager    taskManager)
      throws SQLException , java.io.IOException
	{
		try
		{
         // initConnection must have succeeded first.
         if ( !this.m_bConnected )
         {
            throw ( new SQLException( "Not connected to a Database." ) );
         }         
         m_sStatus.Report( ( short ) 1 , "Executing the SQL statements...");
			
			StringBuffer sbSingleStmts = new StringBuffer();
			StringBuffer sbPLSQLBlock  = new StringBuffer();
			
			// Splits at the first line starting with DECLARE: lines before it are single
			// statements, and that line plus everything after is the PL/SQL block.
			segmentJDBCString(jdbcString, sbSingleStmts, sbPLSQLBlock);
				
			Status.Verbose("Executing single statement commands... ");
			// Single statements run before the block, so rows or tables they create are visible to
			// it in the same transaction.
			executeInSingleStatements( sbSingleStmts.toString() , null  );
			Status.Verbose("Executing single statement commands... Done");
			
			Status.Verbose("Executing PL/SQL block w/ AutoCommit = " +
				 m_cxnCurr.getAutoCommit() + "... " );
			Status.Verbose("Executing PL/SQL block... " );
			executePLSQLBlock( sbPLSQLBlock.toString(),
                             ulDirectiveList,
                             taskManager);
			Status.Verbose("Executing PL/SQL block... Done");

		}

		catch (SQLException sqlexc)
      {
         // Autocommit is off, so this rollback undoes every statement and upload from this call.
         // The connection is then closed, and initConnection must run before the next use.
         Status.Verbose("Rolling Back: SQL Error...");
         m_cxnCurr.rollback();
         Status.Verbose("Rolling Back: SQL Error... Done");
         m_cxnCurr.close();
         m_bConnected = false;
         m_cxnCurr    = null;
         throw sqlexc;
      }
		catch (java.io.IOException iocexc)
      {
         // I/O failures during an upload are handled the same way: roll back, close, and rethrow.
         Status.Verbose("Rolling Back: IO Error...");
         m_cxnCurr.rollback();
         Status.Verbose("Rolling Back: IO Error... Done");
         m_cxnCurr.close();
         m_bConnected = false;
         m_cxnCurr    = null;
         throw iocexc;
      }		
	}//executeStatement

	/*
      This method gets the column names of a
      specified table

      Params:
         szTable:    the specified table name
   */   
	public Vector  getColumnNames( String szTable )
		throws Exception
	{
			Vector vColumns = new Vector();

			Statement stmt  = m_cxnCurr.createStatement();

			// The table name is put directly into the SQL text. Only the result metadata is used,
			// not the rows.
			ResultSet rs    = stmt.executeQuery( "SELECT * FROM " +  szTable );
			rs.next();

			ResultSetMetaData rsMetaData = rs.getMetaData();
			int nColumns                 = rsMetaData.getColumnCount();
			for ( int i = 1; i <= nColumns; i++ )
			{
				int nColumnType = rsMetaData.getColumnType( i );
				String szColumnCategory = "";
				switch (nColumnType)
				{
				case Types.STRUCT:
					szColumnCategory  = "STRUCT";
					break;
				case Types.REF:
					szColumnCategory  = "REF";
					break;
            default:
               szColumnCategory  = "Basic";
               break;
				}
				// Each column adds three entries in order: category, type name, column name. A
				// NUMBER column ID gives "Basic", "NUMBER", "ID".
				vColumns.addElement( szColumnCategory );
				vColumns.addElement( rsMetaData.getColumnTypeName( i ));
				vColumns.addElement( rsMetaData.getColumnName(i) );
			}

			rs.close();
			stmt.close();

         return vColumns;
   }

	public Connection getConnection()
	{
		return m_cxnCurr;
	}
	
	public String getDriver()
	{
		return m_szDriver;
	}
	
	public String getJDBCProt()
	{
		return m_szJDBCProt;
	}
	
 	public String getPassword()
	{
		return m_szPassword;
	}

   
   public Vector  getPrimaryKeys( 
                  String szTableName)
		throws Exception
	{
		Vector          vPKNames  = new Vector();

      // Null catalog and schema do not narrow the search. Column 4 of the standard JDBC
      // primary-key result is COLUMN_NAME.
      ResultSet rs = m_dbMetaData.getPrimaryKeys(  null,
                                                   null,
                                                   szTableName);

      while (rs.next())
      {
         vPKNames.addElement( rs.getObject( 4 ));
      }//while
      
      return vPKNames;
   }
	
	public Vector getTableNames(String szUserName,
                               String[] sTypes)
         throws Exception
	{

			ResultSet   rs;
      Vector      vTableNames;
		

			//get the tables of the schema from the metadata
			rs = m_dbMetaData.getTables(null,szUserName,null,sTypes);

			//collect the table names
			vTableNames    = new Vector();

			while (rs.next())
			{
				// Column 3 of the standard JDBC getTables result is TABLE_NAME. szUserName works
				// as a schema pattern, and null matches every schema.
				vTableNames.addElement(rs.getString(3) );
			}

			rs.close();

         return vTableNames;

	}

	public Vector getTableNames(String[] sTypes)
         throws Exception
	{
    // The user name is upper-cased because Oracle stores unquoted schema names in upper case.
    return getTableNames( m_szUserName.toUpperCase(), sTypes );
	}

	
	
	public String getURL()
	{
		return m_szURL;
	}
	
	public String getUserName()
	{
		return m_szUserName;
	}
	
	public void initConnection( ) throws SQLException
    {
		Status.Trace( "Opening connection with database as user <" 
				 + m_szUserName + ">..." );
				
		try
		{
         // Without a connection, a new one is opened from the stored settings. With a connection
         // set through the constructor or setConnection, it is reused and the user name comes from
         // its metadata.
         if (m_cxnCurr == null)
         {
            m_cxnCurr     = establishConnection();
            m_dbMetaData  = m_cxnCurr.getMetaData();
         }
         else
         {
            m_dbMetaData  = m_cxnCurr.getMetaData();
            m_szUserName = m_dbMetaData.getUserName();
         }
			
         Status.Verbose( "Connection established for user <"
                                 + m_szUserName + "> @ " + m_szURL);
         m_bConnected = true;
		}
		catch (SOException sonexc)
		{
         m_sStatus.ReportError( ( short ) 1 , sonexc);
         m_bConnected = false;
			throw (new SQLException( sonexc.getMessage() ));		
		}
		catch (Exception exc)
		{
         m_sStatus.ReportError( ( short ) 1 , exc);
         m_bConnected = false;
			throw (new SQLException( exc.getMessage() ));		
		}
	}

   
   /*
      Each JDBCAdapter instance is initialized
      with the connection information from
      Preferences Manager:
   */
	private void initParams()
	{
		// Figure out the connection information
		Preferences prefsManager = Preferences.getPrefs();

      // Figure out the connection information
		String szContact  = prefsManager.getProperty(
									   PreferenceConstants.SZ_CONN_SERVICE);
		// Upper-cased so it matches Oracle's stored schema names in getTableNames.
		m_szUserName      = prefsManager.getProperty(
                                                   PreferenceConstants.SZ_CONN_USERNAME).toUpperCase();
		m_szPassword      = prefsManager.getProperty(
									   PreferenceConstants.SZ_CONN_PASSWORD);
		m_szJDBCProt      = prefsManager.getProperty(
										PreferenceConstants.SZ_CONN_JDBCPROT);
		m_szDriver        = prefsManager.getProperty(
										PreferenceConstants.SZ_CONN_DRIVER);
		m_szURL = m_szJDBCProt + ":@" +  szContact;		
      
	}
	
    public boolean isConnected()
    {
        return m_bConnected;
    }
    
   /**
    * Command-line check that lists table or view names. args[0] is the contact and args[1] the
    * protocol. args[2] is a schema, or "." for all schemas. args[3] is TABLE, VIEW, or anything
    * else for both.
    */
   static public void main(String args[]) 
      throws Exception
   {
      OutputListener x = new OutputListener()
      {
            public void ConsoleOutput( String sInput )
            {
               System.err.println( "sz" );
            }
      };
      Status.initStatus( x );
      
      JDBCAdapter ja = new JDBCAdapter( "ORDMEDIA",
                                        "ORDMEDIA",
                                        args[0],
                                        "oracle.jdbc.driver.OracleDriver",
                                        args[1] );
      ja.initConnection();
      Vector v = null;  
      String szName = args[2];
      if ( szName.equals( "."))
      {
         szName = null;
      }
      String sType = args[3];
      if (sType.equals("TABLE") || sType.equals( "VIEW" ))
      {
         String[] sTypes = { sType };
         v = ja.getTableNames( szName, sTypes );
      }
      else
      {
         String[] sTypes = 
         { 
            "TABLE",
            "VIEW"
         };
         v = ja.getTableNames( szName, sTypes  );
      }
      Enumeration en = v.elements();
      while (en.hasMoreElements())
      {
         System.err.println( en.nextElement() );
      }
   }
   
	//helper methods				 
	private void segmentJDBCString(String jdbcString,
								 StringBuffer sbSingleStmts,
								 StringBuffer sbPLSQLBlock )
	{
		boolean bPLSQLFound = false;
		BufferedReader parser = new BufferedReader( new StringReader( jdbcString ) );

		try
		{
			// the loop ends when readLine returns null at the end of input
			while (true)
			{
				String input = parser.readLine();
             
				// At the end of input readLine returns null, so new String(null) throws
				// NullPointerException, which the catch below treats as the end.
				String firstString = new String ( input);
				firstString = ( firstString.trim() );
				if ( firstString.length() == 0 )
					continue;

				// The check is case-insensitive, so "declare" also starts the block. Once set, the
				// flag stays set, so every later line goes to the PL/SQL block, even one that
				// looks like a plain statement.
				if ( firstString.toUpperCase().startsWith( "DECLARE" ) )
				{
					bPLSQLFound    = true;
				}

				if ( bPLSQLFound )
				{
					// The untrimmed line is kept with a newline; blank lines were dropped above.
					sbPLSQLBlock.append( input + "\n" );
				}
				else
				{
					sbSingleStmts.append( input + "\n" );
				}
			}
		}
		catch ( Exception exc )
		{
			return;
		}
	}//segmentJDBCString
   
   /**
    * Replaces only the connection. m_bConnected and m_dbMetaData are left as they were until
    * initConnection runs again.
    */
   public void setConnection(Connection cx)
   {
      m_cxnCurr = cx;
   }

	public void setDriver(String szDriver)
	{
		m_szDriver = szDriver;
	}
	
	public void setJDBCProt(String szJDBCProt)
	{
		m_szJDBCProt = szJDBCProt;
	}	
	
	public void setPassword(String szPassword)
	{
		this.m_szPassword = szPassword;
	}
	
	public void setURL(String szURL)
	{
		m_szURL = szURL;
	}
	
	public void setUserName(String szUserName)
	{
		this.m_szUserName = szUserName;
	}
   
   public void updateConnection(String szDBUser,
                                String szDBPassword,
                                String szDBService,
                                String szJDBCProt)
   throws SQLException
   {
      //now the connection
      if ( ( m_szUserName != null && !m_szUserName.equalsIgnoreCase( szDBUser ) ) ||
         ( m_szPassword != null && !m_szPassword.equalsIgnoreCase( szDBPassword ) ) || 
         ( m_szURL != null && !m_szURL.equalsIgnoreCase( szJDBCProt + ":@" + szDBService ) )  )
      {
         if ( this.isConnected() )
         {
            this.closeConnection();
         }

         // The driver setting is kept; only the credentials, protocol and URL are replaced before
         // reconnecting.
         this.m_szUserName = szDBUser;
         this.m_szPassword = szDBPassword;
         this.m_szJDBCProt = szJDBCProt;
         this.m_szURL      = m_szJDBCProt + ":@" +  szDBService;

         this.initConnection();
      }
       
      //if the connection info is set
      //but not yet connected
      //connect !
      if ( !this.isConnected() )
      {
         this.initConnection();
      }
       
   }//updateConnection
		
	}

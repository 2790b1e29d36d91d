/*
 * Assembles a complete SQL script. It starts with an optional CREATE DIRECTORY line, followed by
 * one PL/SQL block that declares a `source` object, inserts or locks a row, and fills the object
 * from the annotation map's template. The block then loads or points at the media and writes
 * `source` back with an UPDATE. The wizard mapping set in the constructor supplies table, column,
 * WHERE and option values. `generate` stores the annotation map in a field that the begin and body
 * pieces read.
 */
package oracle.ord.media.annotator.handlers.db;

import java.util.Enumeration;
import java.util.Vector;

public class OrdSQLGenerator
{
   private OrdWizardMapping m_owm;
   private OrdAnnMap m_ordam;

   public OrdSQLGenerator( OrdWizardMapping owm )
   {
       m_owm = owm;
   }

   public String generate( OrdAnnMap ordam )
       throws OrdSQLGeneratorException
   {
       // Stored in a field because `generatePLSQLBlockBegin` and `generatePLSQLBlockBody` read it.
       // Calling them before any `generate` finds it null and throws NullPointerException.
       m_ordam = ordam;
       String szSQLStatement = new String();

   	   szSQLStatement += "-- Single line statements\n";
   	   szSQLStatement += generateDirectoryStatement();
   	   szSQLStatement += "-- PL/SQL Block\n";
   	   szSQLStatement += generatePLSQLBlockBegin();
   	   szSQLStatement += generatePLSQLBlockBody();
   	   szSQLStatement += generatePLSQLBlockEnd();

   	   return szSQLStatement;
   }

   public String generateDirectoryStatement()
   {
      String szAlias = m_owm.getDirAlias();
      String szDirName = m_owm.getDirectory();
   	   String szStatement;

   	   // Both alias and directory must be non-null and non-empty, otherwise no directory line is
   	   // emitted. For example, alias MEDIA_DIR with directory media gives `CREATE OR REPLACE
   	   // DIRECTORY MEDIA_DIR AS 'media';` plus a newline.
   	   if(    ( szAlias != null ) && ( szDirName != null )
           && ( szAlias.length() != 0 ) && ( szDirName.length() != 0 ) 
            ) 
   	   {
   		   szStatement = "CREATE OR REPLACE DIRECTORY " + szAlias + " AS '";
       	   szStatement += szDirName + "';" + "\n";
   	     } 
   	   else
       {
   		    szStatement = "";
   	   }

      return szStatement;
   }

   public String generateInsertStatement()
   {
       String szInsertStatement = new String("");
       Vector insertVals;
       
       // Emitted only in insert mode. The values are joined as raw SQL text, separated by a comma,
       // newline and tab. RETURNING captures the new row into `tmpRowid`, which the query and
       // final update later use to find it.
       if ( m_owm.isInserting() )
       {
           insertVals = m_owm.getInsertVals();

           szInsertStatement += "INSERT INTO " + m_owm.getTable() 
                                + " VALUES(";

           Enumeration valsEnum = insertVals.elements();
           // The first value is taken before the loop, so an empty value list throws
           // NoSuchElementException.
           szInsertStatement += (String) valsEnum.nextElement();

           while( valsEnum.hasMoreElements() )
           {
               szInsertStatement += ", \n \t";
               szInsertStatement += (String) valsEnum.nextElement();
           }
   
           szInsertStatement += ") RETURNING ROWID INTO tmpRowid; \n";
       }

       return szInsertStatement;
   }

    public String generatePLSQLBlockBegin()
        throws OrdSQLGeneratorException
   {
        String szSQL = "DECLARE\n";

        // Declares `source` with the map's type name, such as the image map's. `ctx` is what the
        // body's import call receives, and `tmpRowid` receives the inserted row's id.
        szSQL += "source " + m_ordam.getOrdType() + ";\n";
        szSQL += "ctx VARCHAR(4000) := NULL;" + "\n";
        szSQL += "tmpRowid ROWID;" + "\n";
        szSQL += "BEGIN " + "\n";
        szSQL += "\n";
        szSQL += "-- Insert a new row with some default values" + "\n";
        szSQL += generateInsertStatement();
        // The query text ends without a semicolon, so appending FOR UPDATE completes a locking
        // `SELECT … INTO source`.
        szSQL += generateQueryStatement();
        szSQL += "FOR UPDATE;" + "\n\n";

        return( new String( szSQL ) );
    }

    public String generatePLSQLBlockBody()
        throws OrdSQLGeneratorException
    {
        String szSQL = new String("");

        // Get the stuff out of the media object
        szSQL += "-- Set format-specific fields in the server-side object\n";
        // The argument must match the variable name declared in `generatePLSQLBlockBegin`.
        szSQL += m_ordam.generateOrdSQL("source");

        // Import mode leaves a `${MANN_UPLOAD_SRC}` marker aimed at the object's local data.
        // Otherwise the object's source is set to the directory alias and filename placeholder,
        // and then either imported locally with `ctx` or, in BFile mode, kept external via
        // `clearLocal`.
        if ( m_owm.getDoImport() )
        {
            szSQL += "${MANN_UPLOAD_SRC} source.source.localData\n";
        }
        else
        {
            szSQL += "source.setSource('${MEDIA_SOURCE_PROTOCOL}',";
            szSQL += "'" + m_owm.getDirAlias() + "'";
            szSQL += ",'${MEDIA_SOURCE_FILENAME}'); \n";

            if ( !m_owm.getDoBFile() )
            {
                szSQL += "source.setLocal(); \n";
                szSQL += "source.import(ctx); \n";
            } else
            {
                szSQL += "source.clearLocal(); \n";
            }
        }

        if ( m_ordam.doComments() ) 
        {
            szSQL += "\n";
            szSQL += "-- Append the XML-version of the annotation "
              + "to the comments field\n";
            szSQL += "${MANN_UPLOAD_XML} source.comments \n";
        }

        return szSQL;
   }

   public String generatePLSQLBlockEnd() 
   {
       String szSQL = new String("\n");

       szSQL += "-- Final Update" + "\n";
       // Writes `source` back to the same column it was selected from. The row is chosen by
       // `tmpRowid` or by the user's WHERE clause, following the same insert-mode test as the
       // query so both statements address one row.
       szSQL += "UPDATE " + m_owm.getFrom() + "\n";
       szSQL += "SET " + m_owm.getSelect() + "=" + "source" + "\n";
       if ( m_owm.isInserting() )
       {
           szSQL += "WHERE ROWID = tmpRowid;\n";
       }
       else
       {
           szSQL += "WHERE " + m_owm.getWhere() + ";\n";
       }
       szSQL += "END;";

       return szSQL;
   }

   public String generateQueryStatement()
   {
       String szSelect = new String("");

       szSelect += "-- Select the server-side ORDSYS.ORDxxx object\n";
       szSelect += "SELECT " + m_owm.getSelect() + " INTO source" + "\n";
       szSelect += "FROM " + m_owm.getFrom() + "\n";

       if ( m_owm.isInserting() )
       {
           szSelect += "WHERE ROWID = tmpRowid\n";
       }
       else
       {
           szSelect += "WHERE " + m_owm.getWhere() + "\n";
       }

       return szSelect;
   }

   public static class OrdSQLGeneratorException extends Exception
   {
       public OrdSQLGeneratorException() { }
       public OrdSQLGeneratorException ( String szCause )
       {
           // The cause is prefixed with the class name, so the message shows that text before the
           // given cause.
           super("OrdSQLGeneratorException: " + szCause );
       }
   }
}

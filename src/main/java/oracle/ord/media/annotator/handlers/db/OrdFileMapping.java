/*
 * Returns a template file's whole text as the statement, without looking at the annotation it is
 * given.
 */
package oracle.ord.media.annotator.handlers.db;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import oracle.ord.media.annotator.annotations.Annotation;

public class OrdFileMapping extends OrdMapping
{
    private String       m_szFileName;

    public OrdFileMapping( String szFileName ) 
    { 
        m_szFileName = szFileName; 
    }

    // Reads the template file verbatim, one line at a time
    public String generateStatement( Annotation ann ) throws IOException 
    {
        // A missing or unreadable file throws here as an IOException, which callers must handle.
        FileInputStream inputFile = new FileInputStream( m_szFileName );
        BufferedReader input = new BufferedReader( 
                                     new InputStreamReader( inputFile ) );
        String szResult = new String();
        String line = input.readLine();

        while ( line != null ) 
        {
            // Every line gets `\n` appended, so line endings become `\n` and the last line gains
            // one even if the file lacked it. An empty file yields `""`.
            szResult += line + "\n";
            try
            {
                line = input.readLine();
            } catch ( EOFException e)
            {
                break;
            }
        }

        return szResult;
    }
}

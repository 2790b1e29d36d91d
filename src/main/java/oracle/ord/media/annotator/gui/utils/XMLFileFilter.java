package oracle.ord.media.annotator.gui.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * XMLFileFilter.java - Helper file filter indicating which XML files are 
 * acceptable for use by the annotator.  Currently only .xml and .XML files 
 * are accepted.
 */

public class XMLFileFilter extends FileFilter 
{    
    /**
     * Directories are always accepted so that a file chooser can navigate into them.
     */
    public boolean accept(File f) 
    {
        if( f == null ) 
        {
            return false;
        }
       
        // Only the exact suffixes ".xml" and ".XML" match. ".Xml" is rejected.
        return( (f.isDirectory() ) || 
                ( ( f.getName() != null ) && 
                  ( f.getName().endsWith( ".xml" ) ||
                    f.getName().endsWith( ".XML" )
                  ) 
                ) 
              );
    }
    
	// --- public String enforceFileFilter( String )
    // ---
    // --- Make sure the string passed by the user is
    // --- formatted appropriately for this file filter.
    // --- If it ends in .xml or .XML then it is left alone.
    // --- If it doesn't then .xml is appended to it.
        
    public String enforceFileFilter( String szFileName )
    {
    	// This throws on a null name. For example "notes" becomes "notes.xml", and "a.Xml" becomes
    	// "a.Xml.xml".
    	if( !szFileName.endsWith( ".xml" ) && 
            !szFileName.endsWith( ".XML" ) 
          )
            {
        	    szFileName += ".xml";
        	    
        	    return szFileName;
            }
        else
        {
        	return szFileName;
        }
    }
        
    public String getDescription() 
    {
        return "XML files (*.xml) ";
    }
}

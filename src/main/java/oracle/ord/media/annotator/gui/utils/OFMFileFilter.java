package oracle.ord.media.annotator.gui.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * OFMFileFilter.java - Helper file filter indicating which OFM files are acceptable
 * for use by the Annotator GUI tool.  Currently only .OFM and .ofm files are accepted.
 */

public class OFMFileFilter extends FileFilter 
{    
    /**
     * Directories are always accepted so that a file chooser can navigate into them. Callers that
     * scan directories add their own isFile check.
     */
    public boolean accept(File f) 
    {
        if( f == null ) 
        {
            return false;
        }
       
        // Only the exact suffixes ".ofm" and ".OFM" match. Mixed case such as ".Ofm" is rejected.
        return( (f.isDirectory() ) || 
                ( ( f.getName() != null ) && 
                  ( f.getName().endsWith( ".ofm" ) ||
                    f.getName().endsWith( ".OFM" )
                  ) 
                ) 
              );
    }
    
	// --- public String enforceFileFilter( String )
    // ---
    // --- Make sure the string passed by the user is
    // --- formatted appropriately for this file filter.
    // --- If it ends in .ofm or .OFM then it is left alone.
    // --- If it doesn't then .ofm is appended to it.
        
    public String enforceFileFilter( String szFileName )
    {
    	// This throws on a null name. A mixed-case suffix like "a.Ofm" gets ".ofm" appended and
    	// becomes "a.Ofm.ofm".
    	if( !szFileName.endsWith( ".ofm" ) && 
            !szFileName.endsWith( ".OFM" ) 
          )
            {
        	    szFileName += ".ofm";
        	    
        	    return szFileName;
            }
        else
        {
        	return szFileName;
        }
    }
        
    public String getDescription() 
    {
        return "OrdFileMapping files (*.ofm) ";
    }
}

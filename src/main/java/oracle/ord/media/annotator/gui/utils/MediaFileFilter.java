package oracle.ord.media.annotator.gui.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.handlers.utils.MimeMap;
import oracle.ord.media.annotator.handlers.utils.MimeTypeMap;

/**
 * MediaFileFilter.java - Helper file filter indicating which media files are 
 * acceptable for use by the annotator.  A file is accepted when the mime-types
 * file gives a mime-type for its extension and the mime map has an annotation
 * for that mime-type.
 */

public class MediaFileFilter extends FileFilter 
{    
    private MimeTypeMap m_mtm;
    private MimeMap     m_mm;

    public MediaFileFilter()
    {
        try
        {
            m_mtm = new MimeTypeMap();
            m_mm = new MimeMap();
        }
        // Without the maps every file is accepted.
        catch( AnnotatorException ae )
        {
            m_mtm = null;
            m_mm = null;
        }
    }

    /**
     * Directories are always accepted so that a file chooser can navigate into them.
     */
    public boolean accept(File f) 
    {
        // A null file is never accepted.
        if( f == null ) 
        {
            return false;
        }

        // m_mtm and m_mm are null together, so testing m_mm alone covers both.
        if( f.isDirectory() || m_mm == null )
        {
            return true;
        }

        String szMime = m_mtm.getContentTypeFor( f.getName() );
        // Both lookups must succeed: a type for the file name, and an annotation for that type.
        return( ( szMime != null ) && m_mm.handlesMIME( szMime ) );
    }
        
    public String getDescription() 
    {
        return "Media files";
    }
}

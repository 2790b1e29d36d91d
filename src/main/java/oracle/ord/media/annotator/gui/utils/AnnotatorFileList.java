package oracle.ord.media.annotator.gui.utils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.VectorSorter;

/**
 * AnnotatorFileList.java - Helper class to assist in centralizing the list of
 * files associated with an annotator gui.
 * <BR>
 * <BR>
 * Allows the user to enter one or more files to be associated with a
 * gui component.  Such files might be reflected in combo boxes, dialog
 * file lists etc.  It allows the same file to only appear once in
 * the list no matter how many times it is inserted.  It allows the user
 * to set a default directory and a default file.
 * <BR>
 */

public class AnnotatorFileList
{
      // --- Class attributes.
      // ---
         
      // --- The annotator default directory.
         
      private String       m_szDefaultDir         = null;
         
      // --- The property code used to look up the default directory
      // --- in the preferences.
      
      private String       m_szDefaultDirCode     = null;
         
      // --- The context sensitive file associated with this list of files.
         
      private String       m_szDefaultFile        = null;
         
      // --- File filter used to determine if a file from the default
      // --- directory is to be included in the list or not.
         
      private FileFilter   m_ffDefaultKind        = null;
         
      // --- Storage vector for strings that indicate individual file names.
         
      private Vector       m_vctFileList          = new Vector();

      // --- Name used when saving a file.
      
      private String       m_szFileSaveName       = null;
        
         
      // --- Constructor.
      // ---
      // --- Create empty list with default attributes
      
      public AnnotatorFileList()
      {
      }

      // --- Constructor.
      // ---
      // --- Create list with DefaultDirCode but no default kind.
      
      public AnnotatorFileList( String szDefaultDirCode )
      {
				// The preferences lookup below uses this code, so it must be set before
				// refreshDefaultDir runs.
				m_szDefaultDirCode = szDefaultDirCode;
				
         // --- Set standard data associated with the list.

        refreshDefaultDir();
      }

      // --- Constructor.
      // ---
      // --- Create list with DefaultDirCode and default kind.
      
      public AnnotatorFileList( String szDefaultDirCode,
                              FileFilter ffKind
                            )
      {
				// This order matters: the code must be assigned before refreshDefaultDir. The
				// filter can be set afterwards because refreshDefaultDir does not read it.
				m_szDefaultDirCode = szDefaultDirCode;
				
         // --- Set standard data associated with the list.

        refreshDefaultDir();
        m_ffDefaultKind     = ffKind;
      }

      // --- add an element to the filelist
      // ---
      // --- If the element is already part of the list it is simply ignored
         

      public void addElement ( String szElement )
      {
         // --- Is the element part of the filelist ?
         // ---    No - add it
         // ---    Yes - ignore it

         if ( m_vctFileList.contains ( szElement ) == false )
         {
              // --- Add element to the filelist.

             m_vctFileList.addElement ( szElement );
         }
      }
         
      // --- Retrieve the default directory associated with this File List.
         
      public String getDefaultDir()
      {
             // This can be null when the no-argument constructor was used and setDefaultDir was
             // never called.
             return m_szDefaultDir;
      }

      // --- Retrieve the context sensitive file name associated with
      // --- the List of files.
         
      public String getDefaultFile()
      {
         // This is null until setDefaultFile is given a value. The combo box then falls back to
         // index 0.
         return m_szDefaultFile;
      }

      // --- Retrieve the file filter associated with the default directory.
         
      public FileFilter getDefaultKind()
      {
             // A null filter means directory scans add no files.
             return m_ffDefaultKind;
      }
         
         
      /**
       * The sorted result comes from VectorSorter, and entries appear once each because addElement
       * and setDefaultFile reject duplicates.
       */
      public Enumeration getEnumeration()
      {
         // --- Update list.

         update();

         // --- Return enumeration of the sorted list.

         return VectorSorter.sortStringVector( m_vctFileList.elements() );
      }

      public String getFileSaveName()
      {
          return m_szFileSaveName;
      }
      
      /**
       * Callers get VectorSorter's result, not necessarily the internal storage, in sorted order.
       */
      public Vector getVector()
      {
         // --- Update list.
          
         update();

         // --- Return vector of the sorted list.
          
         return VectorSorter.sortStringVector( m_vctFileList );
      }
         
      
       // --- refreshDefaultDir method
       // ---
       // --- Assuming a code for the default directory
       // --- this method will fetch that value and reset the
       // --- default directory.
       
       public void refreshDefaultDir()
       {
          // --- Grab default directory.

          String szDefDirTemp = Preferences.getPrefs().getProperty( 
                                   m_szDefaultDirCode 
                                                                );

          // --- Did a proper value get set. In most cases it outta', but what if.

          if ( szDefDirTemp.trim().length() == 0 )
          {
               // An empty or blank preference falls back to the process working directory. The
               // value is trimmed only for this test, so a non-blank value is stored with any
               // surrounding spaces.
               szDefDirTemp = System.getProperty( "user.dir" );
          }

          // --- Reference default directory.

          m_szDefaultDir = szDefDirTemp;
       }
      
       // --- removeElement method
       // ---
       // --- Used to remove from filelist a known identifier.
       // --- If the element is not in the filelist
       // --- no action is taken.
      
      public void removeElement( String szElement )
      {
           // This removes only the first equal string. Duplicates cannot exist because every add
           // checks contains first.
           m_vctFileList.removeElement( szElement );
      }    
         
      // --- Set the default directory associated with this File List.

      public void setDefaultDir( String szDefaultDir )
      {
         // --- Set directory attribute.

         m_szDefaultDir = szDefaultDir;
      }

      // --- Set the default file as a derivative of the list.
         
      public void setDefaultFile( String szDefaultFile )
      {
         // --- Set the file descriptor.
           
         m_szDefaultFile = szDefaultFile;
        
         // --- If the default file is null then nothing to be done.
         
         if( m_szDefaultFile == null )
         {
             // A null default is stored, which clears the previous default, but nothing is added
             // to the list.
             return;
         }
         
         // --- If the file is not equal to null, then data is being supplied
         
         if( !m_vctFileList.contains( m_szDefaultFile ) ) 
         {
             // The default file is added to the list so the combo box can later select it as an
             // existing item.
             m_vctFileList.addElement( m_szDefaultFile );
         }
         
           
      }

         
      // --- Associate default file kind with this File List.

      public void setDefaultKind( FileFilter ffKind )
      {
            m_ffDefaultKind = ffKind;
      }
         
      public void setFileSaveName( String szFileSaveName )
      {
          m_szFileSaveName = szFileSaveName;
      }
              
         
      /**
       * getVector and getEnumeration call this before sorting, so any refresh logic placed here
       * runs on every read.
       */
      private void update()
      {
              //--- Do nothing for now.
      }
      
      /**
       * This has the same rules as AnnotatorComboBox's directory scan: only regular files accepted
       * by a non-null filter are added, as canonical directory plus separator plus name.
       */
      private void populateFileList()
      {
         // --- If I have no default directory (ie null)
         // --- then I have no option but to do nothing.
         
         if ( m_szDefaultDir == null  )
         {
             return;
         }
         
         // --- Assume the string passed in is a default directory
         // --- if not do nothing any file passed in string will not
         // --- be listed.
         
         // --- Create the default Directory.
         
         File f = new File( m_szDefaultDir );
         
         // f is never null after a constructor call. A missing directory leaves the list
         // unchanged.
         if( f ==  null || !f.exists() )
         {
             return;
         }

         // --- Get list of all the files in the directory.

         String szListFiles[] = f.list();

         // --- Did everything work.

         if ( szListFiles == null )
         {
              // --- Nothing to do.

              return;
         }

         // --- Does the file match the default filter (if provided).
         // --- Yes - add to the members of the FileItem vector.
         // --- No  - lets try the next file.

         int iSize = szListFiles.length;
         
         // The canonical path is recomputed for each accepted file, but its value depends only on
         // f.
         for ( int iIndx = 0; iIndx < iSize; ++iIndx )
         {
             // --- Create a new file representing the current path element.
             
             File fTemp = new File( m_szDefaultDir + 
                                    File.separator + 
                                    szListFiles[ iIndx ] 
                                  );
             

             // --- If succesful and if there is a file filter (ie not null)
             // --- then check to see if the path element is accepted.
             // --- Also insure the file is not a directory.
             
  
             if ( fTemp != null           && 
                  fTemp.isFile()          && 
                  m_ffDefaultKind != null &&
                  m_ffDefaultKind.accept( fTemp ) 
                )
             {
                  // --- Filter string elements relative to the file name.                 
                  
                  try
                  {
                       // --- Filters based on canonical name.
                      
                       String szDefDir = f.getCanonicalPath();
                       
                       // Root paths already end with the separator. This check avoids a doubled
                       // separator in the joined name.
                       if ( szDefDir.endsWith( File.separator ) == 
                            false 
                          )
                       {
                            szDefDir += File.separator;
                       }

                       // --- Add accepted file to vector.

                       addElement(  szDefDir 
                                  + szListFiles[ iIndx ]
                                 );
                  }
                  catch ( IOException ioE )
                  {
                         // An IOException skips only this entry.
                         ioE.printStackTrace();
                  }
             }
         }         
      }         
}

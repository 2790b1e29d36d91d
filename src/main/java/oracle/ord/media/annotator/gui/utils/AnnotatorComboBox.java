package oracle.ord.media.annotator.gui.utils;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.filechooser.FileFilter;

/**
 * AnnotatorComboBox.java
 * 
 * Extension of the JComboBox class which remembers what has been put 
 * in the box and subsequently prevents the same thing from being
 * added more than once.<BR><BR>
 * 
 * Designed for use with the Annotator gui class as a result certain 
 * methods are tailored specifically to Annotator procedures.
 * <BR><BR>
 */
public class AnnotatorComboBox extends JComboBox
{
	// --- Constants.
	// ---

    // --- Constant determines combo box width.

	public static final int ms_iFixedWidth      = 500;

    // --- Class variables.
    // ---
   
    // --- Vector to make remember what has been added to the combo box.

    private Vector         m_vctMemory = new Vector();
    
    // --- Override of default JCombobox addItem method.
    // ---
    // --- Ignores adds that are already in the combobox list.
    
    public void addItem( Object oItem )
    {
        // --- Check that current item has not been added in the past.
        
        if( !m_vctMemory.contains( oItem ) )
        {
            // --- Add new item.
            
           super.addItem( oItem );
           
           // --- Add to vector memory.
           
           m_vctMemory.addElement( oItem );
        }
    }
    
    // --- Contains method.
    // ---
    // --- Allows the user to query the combo box memory to
    // --- see if a particular value has been added to it.
    
    public boolean contains( Object oItem )
    {
        // This checks the memory vector, not the combo box model. Items removed through JComboBox
        // methods still count as present here, and addItem will keep refusing them.
        return m_vctMemory.contains( oItem );
    }

    // --- populate method
    // ---
    // --- Takes in the defining parameters of a directory and populates the
    // --- combo box with files based on the ones available in the directory
    // --- Only files accepted by the FileFilter are added; if the filter
    // --- is null nothing is added.
    // ---
    // --- If parameters are problematic no population is done.
    private void populate ( String     szDir,
                            FileFilter ffKind
                          )
    {   
         // --- Wrap string as a file.

         File f = new File( szDir );

         // --- Does the file exist ?
         // ---     No - return
         // ---     Yes - continue

         if ( f == null || f.exists() == false )
         {
              // f is never null after a constructor call. Only the exists check matters, and a
              // missing directory just adds nothing.
              return;
         }

         // --- Get list of all the files in the directory.

         String szListFiles[] = f.list();

         // --- Did everything work. Can the directory be read.

         if ( szListFiles == null )
         {
              // --- Nothing to be done ... not the filter etc.

              return;
         }

         // --- Does the file match the default filter (if provided).
         // --- Yes - add to the members of the FileItem vector.
         // --- No  - lets try the next file.

         int iSize = szListFiles.length;

         // Only regular files pass, never subdirectories. With a null filter nothing is added at
         // all, even though the directory was listed.
         for ( int iIndx = 0; iIndx < iSize ; ++iIndx )
         {
              // --- Create a new file representing the current path element.
              
              File fTemp = new File( szDir + 
                                     File.separator + 
                                     szListFiles[ iIndx ] 
                                   );

              // --- If succesful and if there is a file filter (ie not null)
              // --- then check to see if the path element is accepted.
              
              if ( fTemp != null         && 
                   fTemp.isFile()        &&    
                   ffKind != null        && 
                   ffKind.accept( fTemp )
                 )
              {
                   // --- Filter string elements relative to the file name.
                 
                   try
                   {
                        // --- Filters based on canonical name.

                        String szDefDir = f.getCanonicalPath();

                        // The canonical path normally has no trailing separator except at a root
                        // such as "/". This check avoids a doubled separator in both cases, so for
                        // example "/data" plus "a.ofm" gives "/data/a.ofm".
                        if ( szDefDir.endsWith( File.separator ) == false )
                        {
                             szDefDir += File.separator;
                        }

                        // --- Add FileItem to vector.

                        addItem( szDefDir 
                               + szListFiles[ iIndx ]
                               );
                   }
                   catch ( IOException ioE )
                   {
                          // A failure on one entry is printed and skipped, and the remaining
                          // entries are still processed.
                          ioE.printStackTrace();
                   }
              }
         }
     }
     
    /**
     * Entries go through addItem, so anything the directory scan already added is skipped. Only
     * this overload fixes the preferred width, so it also runs when the vector is empty, but not
     * when it is null.
     */
    private void populate ( Vector vctList )
    {
        // --- Check that the vector passed in is not null.
        // --- if not, iterate through elements and add them
        // --- to the combo box.

        if( vctList == null)
        {
            return;
        }

        // --- Set items.
        
        for( Enumeration e = vctList.elements();e.hasMoreElements();)
        {
            this.addItem( e.nextElement() );
        }
        
        // --- Override the preferred size of the component.  We want it to
        // --- be a constant width, but we would like to keep the default
        // --- hight.
        
        Dimension dimSize = getPreferredSize();
        
        // The width is forced to ms_iFixedWidth (500) no matter how long the entries are. The
        // height is taken from the current preferred size.
        setPreferredSize( new Dimension( ms_iFixedWidth, 
                                         dimSize.height 
                                        )
                        );
    }
    
	 // --- populate method
	 // ---
	 // --- Takes in an AnnotatorFileList and uses its
	 // --- properties to populate the comboBox.
	 // ---
	 // --- First empties the combo box and its memory and then populates it
	 // --- from defaults first and from other options second.

     public void populate( AnnotatorFileList afl )
     {
         // --- Clear the existing combo box entries and their memory.
         
         this.removeAllItems();
         this.m_vctMemory.removeAllElements();
         
         // --- Populate from default rules.
         
         populate( afl.getDefaultDir(),
                   afl.getDefaultKind() 
                 );
         
         // --- Populate from random additions.
         
         populate( afl.getVector() );
         
     }

     // --- setDefaultFile method.
     // ---
     // --- Takes model and selects its default file.  If no default
     // --- file exists the selected index is 0.

     public void setDefaultFile( AnnotatorFileList afl )
     {
         // --- Check for bad parameters, else set default item.
         
         if( getItemCount() == 0 )
         {
             // With an empty box there is nothing to select, and setSelectedIndex(0) would throw.
             return;
         }
         
         // --- If default file specified by model then select it.
         
         String szDefaultFile = afl.getDefaultFile();
         
         if( szDefaultFile != null )
         {
             // If the default file is not among the items, a non-editable JComboBox leaves the
             // selection unchanged.
             setSelectedItem( szDefaultFile );
         }
         else
         {
             // No default file was given, so the first item is selected.
             setSelectedIndex( 0 );
         }
     }    
}

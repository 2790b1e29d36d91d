/*
 * Contract each dialog panel meets for AnnotatorDialogFactory: init with list and title,
 * removeAdditions before display, then writeToFileList and getSelectedItem after OK.
 */
package oracle.ord.media.annotator.gui.dialogs;

import java.io.IOException;
import java.util.Vector;

import oracle.ord.media.annotator.gui.utils.AnnotatorFileList;

public interface AnnotatorFileBrowser {

    public void augmentBookmarks( Vector bookmarks );

    public String getChosenDir(  ) throws IOException ;

    public String getSelectedItem(  );

    public void init( AnnotatorFileList fl, String szTitle );

    public void removeAdditions(  );

    public void writeToFileList( AnnotatorFileList fl );

}

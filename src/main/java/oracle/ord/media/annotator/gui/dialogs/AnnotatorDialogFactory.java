/*
 * Creates one simple, new, DB and upload dialog each at construction and reuses them on every
 * request, routing showDialog by dialog identifier to the matching panel. Each request follows one
 * path: init with the file list and title, a modal OK/Cancel option pane, then on OK writing
 * choices to the file list and recording GUI state. On Cancel or close, the preferences are
 * replaced with the model's backup. The result is the selected item, a fixed "Yes" for the
 * connection dialog, or null when not confirmed.
 */
package oracle.ord.media.annotator.gui.dialogs;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import oracle.ord.media.annotator.gui.AnnotatorGUIModel;
import oracle.ord.media.annotator.gui.utils.AnnotatorFileList;
import oracle.ord.media.annotator.utils.Preferences;

public class AnnotatorDialogFactory implements AnnotatorDialogFactoryConstants {

    private AnnotatorSimpleDialog m_asd = null;

    private AnnotatorNewDialog m_and = null;

    private AnnotatorDBDialog m_add = null;

    private AnnotatorUploadDialog m_aud = null;

    private AnnotatorGUIModel m_model;

    public AnnotatorDialogFactory( AnnotatorGUIModel model ) {
	m_model = model;
	init(  );
    }

    private void init(  ) {
	m_asd = new AnnotatorSimpleDialog(  );
	m_and = new AnnotatorNewDialog( m_model );
	m_add = new AnnotatorDBDialog( m_model );
	m_aud = new AnnotatorUploadDialog( m_model );

    }

    private boolean makeSelection( AnnotatorFileList fl,
				   AnnotatorFileBrowser afb, String szLabel ) {
	afb.removeAdditions(  );

	int ok_index = 0;
	int cancel_index = 1;
	String[] options = new String[2];
	{
	    options[ok_index] = "OK";
	    options[cancel_index] = "Cancel";
	}

	boolean sel = false;

	// Returns the index of the pressed option, or JOptionPane.CLOSED_OPTION (-1) when the window
	// is closed, which the comparison below treats like Cancel; szLabel is used as an image file
	// path for the icon.
	int selection = JOptionPane.showOptionDialog( null,
						      afb,
						      "Make a selection",
						      JOptionPane.DEFAULT_OPTION,
						      JOptionPane.QUESTION_MESSAGE,
						      new ImageIcon( szLabel ),
						      options, options[0] );

	sel = ( ( selection == ok_index ) ? true : false );

	// For the DB dialog the backup is taken after the pane closes but before markGUIState stores
	// the typed connection fields, so it still holds the earlier preferences.
	if( afb instanceof AnnotatorDBDialog )
	    m_model.setBackupPrefs(  );

	if( sel == true ) {
	    afb.writeToFileList( fl );

	    // Only the upload dialog writes the preferences to file here.
	    if( afb instanceof AnnotatorUploadDialog )
		Preferences.getPrefs(  ).saveToFile(  );

	} else {

	    // Discards any preference changes made while the dialog was open.
	    Preferences.setPreferences( m_model.getBackupPrefs(  ) );
	}

	return sel;
    }

    private String showDBDialog( AnnotatorFileList fl, String szTitle,
				 String szLabel ) {
	return showDialog( fl, szTitle, szLabel, m_add );
    }

    private String showDefaultDialog( AnnotatorFileList fl, String szTitle,
				      String szLabel ) {
	return showDialog( fl, szTitle, szLabel, m_asd );
    }

    public String showDialog( AnnotatorFileList fl, String szTitle,
			      String szLabel ) {
	return showDialog( fl, szTitle, szLabel, DLG_ID_DEFAULT );
    }

    public String showDialog( AnnotatorFileList fl, String szTitle,
			      String szLabel, int dialogID ) {
	String szResult = null;

	switch ( dialogID ) {

	case DLG_ID_NEW:
	szResult = showNewDialog( fl, szTitle, szLabel ); break; 

	case DLG_ID_UPLOAD:
	szResult = showUploadDialog( fl, szTitle, szLabel ); break; 

	case DLG_ID_UPLOAD_WIZARD:
	szResult = showDBDialog( fl, szTitle, szLabel ); break; 

	// Covers DLG_ID_DEFAULT and any value not matched above, such as 0 or 0x3.
	default:
	szResult = showDefaultDialog( fl, szTitle, szLabel ); break; 
	}

	return szResult;
    }

    private String showDialog( AnnotatorFileList fl, String szTitle,
			       String szLabel, AnnotatorFileBrowser afb ) {

	// Must come first: it rebuilds the panel's sub-components that makeSelection and markGUIState
	// then read.
	afb.init( fl, szTitle );

	if( makeSelection( fl, afb, szLabel ) == true ) {
	    if( afb instanceof AnnotatorComplexDialog )
		( ( AnnotatorComplexDialog )afb ).markGUIState(  );

	    /*
	     * The connection dialog has no selected item, so a fixed "Yes"
	     * signals that it was confirmed.
	     */
	    return ( ( afb instanceof AnnotatorDBDialog ) &&
			( !( afb instanceof AnnotatorUploadDialog ) ) ? "Yes"
								      : afb.
			getSelectedItem(  ) );

	} else
	    return null;
    }

    private String showNewDialog( AnnotatorFileList fl, String szTitle,
				  String szLabel ) {
	return showDialog( fl, szTitle, szLabel, m_and );
    }

    private String showUploadDialog( AnnotatorFileList fl, String szTitle,
				     String szLabel ) {
	return showDialog( fl, szTitle, szLabel, m_aud );
    }
}

package oracle.ord.media.annotator.gui.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.gui.AnnotatorGUIModel;
import oracle.ord.media.annotator.gui.utils.AnnotatorFileList;
import oracle.ord.media.annotator.utils.Status;
import oracle.ord.media.annotator.utils.VectorSorter;

/**
* The class implementing the dialogs present within the <code>AnnotatorDialogFactory</code> class.
* <p>
* <b>See Also: </b>
* <dl>
* <dt><code>javax.swing.JPanel</code>
* <dd><code>javax.swing.BorderFactory</code>
* <dd><code>java.awt.Color</code>
* <dd><code>javax.swing.border.TitledBorder</code>
*/
public class AnnotatorNewDialog extends AnnotatorComplexDialog {

    /**
     * Replaced on every initPrivate; null until the first one.
     */
    private JPanel m_jpAnnotations = null;

    private JComboBox m_jcAnnotations = null;

    private AnnotatorGUIModel m_model = null;

    /**
     * Last annotation type confirmed with "of Type", restored on the next showing.
     */
    private String m_szLastAnn = null;

    // radio buttons choosing creation from source or of type
    private JRadioButton m_jrbSrc = null;

    private JRadioButton m_jrbAnn = null;

    /**
     * Constructs an <code>AnnotatorNewDialog</code> giving properly
     * initialized, but <em>invisible</em> subcomponents. See
     * <code>init</code>.
     */
    public AnnotatorNewDialog( AnnotatorGUIModel model ) {
	m_model = model;
    }

    /**
     * Augments the given <code>Vector</code> of bookmarks with the
     * list of files this <code>AnnotatorNewDialog</code> oversees,
     * provided creation from source is selected.
     *
     * @param bookmarks The <code>Vector</code> of the chosen
     * bookmarks the file <code>FileFilter</code> this
     * <code>AnnotatorNewDialog</code> oversees is to consult.
     */
    public void augmentBookmarks( Vector bookmarks ) {
	// Before initPrivate has run, isSource is false and nothing is added.
	if( isSource(  ) == true )
	    m_afb.augmentBookmarks( bookmarks );
    }

    /**
     * Must run after initAnnotations, since it sets m_jpAnnotations visibility; the radio buttons
     * are created anew each call, so isSource and isScratch read this panel's buttons.
     */
    private JPanel constructChoosePanel( boolean isSrc, boolean isAnn ) {
	// policy: a selection must be made via a series of radio buttons
	// corresponding to creation from source or creation from scratch:
	//
	// from source
	// of type

    JPanel jpTemp = null;
    TitledBorder titledBorder = null;

    jpTemp = new JPanel( new BorderLayout(  ) );

    m_jrbSrc = new JRadioButton( " from Source", isSrc );
    m_jrbAnn = new JRadioButton( " of Type", isAnn );

    jpTemp.add( m_jrbSrc, BorderLayout.NORTH );
    jpTemp.add( m_jrbAnn, BorderLayout.SOUTH );

    // The group makes the two choices exclusive; if both flags are false, neither starts selected.
    ButtonGroup bg = new ButtonGroup(  );
    bg.add( m_jrbSrc );
    bg.add( m_jrbAnn );

    titledBorder = BorderFactory.createTitledBorder( BorderFactory.
						     createLineBorder( Color.
								       black ),
						     new StringBuffer( " " ).
						     append( "Create New Annotation"
						     ).append( " " ).
						     toString(  ) );

    jpTemp.setBorder( titledBorder );

    m_afb.setVisible( isSrc );
    m_jpAnnotations.setVisible( isAnn );

    // handlers that toggle which panel is shown
    m_jrbSrc.addActionListener( new ActionListener(  ) {
		    public void actionPerformed( ActionEvent ae ) {
			m_afb.setVisible( true );
			m_jpAnnotations.setVisible( false );
		    } } );

    m_jrbAnn.addActionListener( new ActionListener(  ) {
		    public void actionPerformed( ActionEvent ae ) {
			m_afb.setVisible( false );
			m_jpAnnotations.setVisible( true );
		    } } );

    return jpTemp;
    }

    protected String getAuxiliarySuffix(  ) {
	return "of type";
    }

    public String getChosenDir(  ) throws IOException {
	return m_afb.getChosenDir(  );
    }

    protected String getFileBrowserSuffix(  ) {
	return "by specifying a source";
    }

    public String getSelectedItem(  ) {
	// When neither radio button is selected, the type combo's item is returned.
	if( isSource(  ) )
	    return m_afb.getSelectedItem(  );
	else
	    return ( String )( m_jcAnnotations.getSelectedItem(  ) );
    }

    /**
     * Builds the panel holding the combo box of annotation types.
     *
     * @param title The title associated with this
     * <code>AnnotatorNewDialog</code>'s annotation type panel border.
     */
    protected void initAnnotations( String title ) {
	TitledBorder titledBorder = null;

	m_jpAnnotations = new JPanel(  );
	m_jcAnnotations = new JComboBox(  );

	m_jpAnnotations.add( m_jcAnnotations );

	titledBorder = BorderFactory.createTitledBorder( BorderFactory.
							 createLineBorder( Color.
									   black ),
							 new StringBuffer( " " ).
							 append( title ).
							 append( " " ).
							 toString(  ) );

	m_jpAnnotations.setBorder( titledBorder );
    }

    protected void initPrivate( AnnotatorFileList fl, String szTitle ) {
	JPanel jpChoose = null;

	// save for reinstantiation
	boolean isSrc = isVisible( m_afb );
	// Visibility is read before initAnnotations replaces m_jpAnnotations; on the first call the
	// annotations panel counts as hidden.
	boolean isAnn = isVisible( m_jpAnnotations );

	// reinstantiation of internal state
	initAnnotations( szTitle );

	try {
	    Enumeration annotations = m_model.getAnnotationNames(  );
	    annotations = VectorSorter.sortStringVector( annotations );

	    while( annotations.hasMoreElements(  ) )
		m_jcAnnotations.addItem( annotations.nextElement(  ) );

	}
	catch( AnnotatorException e ) {

	    // A failure is only reported as a warning, and not at all without a Status; the combo
	    // keeps any entries added before it.
	    Status s = Status.getStatus(  );
	    AnnotatorException e2 =
		new AnnotatorException
		( "Can't populate combo box in annotations dialog" );

	    if( s != null )
		s.ReportError( Status.ERR_LEVEL_WARNING, e2 );
	}

	// isScratch still reads the previous showing's buttons, since the new ones are built below.
	if( isScratch(  ) == true ) {
	    if( ( m_szLastAnn != null ) && ( m_szLastAnn.length(  ) != 0 ) )
		m_jcAnnotations.setSelectedItem( m_szLastAnn );
	} else
	    if( m_jcAnnotations.getItemCount(  ) > 0 )
		m_jcAnnotations.setSelectedIndex( 0 );

	// match the width of the file browser's combo box
	Dimension sz = m_jcAnnotations.getPreferredSize(  );
	// m_afb was initialized before initPrivate, so its combo-box width is known here; only the
	// height of the preferred size is kept.
	Dimension dynSz = new Dimension( m_afb.getComboBoxWidth(  ), sz.height );
	m_jcAnnotations.setPreferredSize( dynSz );

	// reconstruct the radio panel
	jpChoose = constructChoosePanel( isSrc, isAnn );

	// reset this JPanel
	this.removeAll(  );
	this.setLayout( new BorderLayout(  ) );

	this.add( jpChoose, BorderLayout.NORTH );
	this.add( m_afb, BorderLayout.CENTER );
	this.add( m_jpAnnotations, BorderLayout.SOUTH );
    }

    public boolean isScratch(  ) {
	return ( m_jrbAnn == null ) ? false : m_jrbAnn.isSelected(  );
    }
    public boolean isSource(  ) {
	return ( m_jrbSrc == null ) ? false : m_jrbSrc.isSelected(  );
    }
    private boolean isVisible( JPanel jpTemp ) {
	// null safe
	return ( jpTemp == null ) ? false : jpTemp.isVisible(  );
    }

    /**
     * Shows the panel matching the chosen radio button and, when a type
     * is chosen, remembers the selected annotation type.
     */
    public void markGUIState(  ) {
	boolean isSrc = isSource(  );

	/*
	 * Policy:
	 *
	 * If scratch is chosen, the combo-box of annotation types is shown
	 * and no file list is required.
	 *
	 * If source is chosen, however, instantiation is driven through the
	 * <code>m_afb</code> object.
	 */
	m_afb.setVisible( isSrc );
	// Exactly one panel is left visible, which initPrivate reads on the next showing to preselect
	// the matching radio button.
	m_jpAnnotations.setVisible( !isSrc );

	// The type is remembered only for "of Type"; a source choice keeps the earlier value.
	if( isSrc == false )
	    m_szLastAnn = ( String )( m_jcAnnotations.getSelectedItem(  ) );

    }

    public void removeAdditions(  ) {
	m_afb.removeAdditions(  );
    }

    public void setAnnotationsVisible( boolean isSet ) {
	m_jpAnnotations.setVisible( isSet );
    }

    public void writeToFileList( AnnotatorFileList fl ) {
	// Creating from a type needs no files, so the list is left untouched; with neither choice
	// selected the browser writes it.
	if( isScratch(  ) )
	    return;

	m_afb.writeToFileList( fl );
    }

}

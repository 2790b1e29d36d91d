package oracle.ord.media.annotator.gui.dbwizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.gui.AnnotatorGUIModel;
import oracle.ord.media.annotator.gui.utils.AnnotatorFileList;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIConstants;
import oracle.ord.media.annotator.gui.utils.OFMFileFilter;
import oracle.ord.media.annotator.handlers.db.JDBCAdapter;
import oracle.ord.media.annotator.handlers.db.OrdAnnMap;
import oracle.ord.media.annotator.handlers.db.OrdMapping;
import oracle.ord.media.annotator.handlers.db.OrdWizardMapping;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;

/**
 * Modal dialog that steps through six WizardPanel cards and collects the pieces of a PL/SQL upload
 * template. Panels read and write the wizard state through the getters and setters below, and
 * show() rebuilds that state on every run.
 */
public class AnnotatorDBWizard implements AnnotatorGUIConstants, SwingConstants {

  private static final int ms_iNumOfPanels = 6;
  /**
   * The array index is the panel's step number, which is also its CardLayout name. m_iCurrPanel
   * and the skip marks both use these indices.
   */
  private WizardPanel m_pPanels [] = new WizardPanel[ms_iNumOfPanels];
  private JDialog m_jdWizard;

  // main wizard holder
  private CardLayout m_clWizardLogic;
  private JPanel m_jpWizard;

  private int m_iCurrPanel;
  private int m_iFirstPanel;

  private Annotation      m_annInst;

  private JButton m_jbCancel;
  private JButton m_jbBack;
  private JButton m_jbNext;
  private JButton m_jbFinish;

  // ORD Annotation Map for generation of UPDATE script
  private OrdAnnMap m_oaMap = null;
  private OrdWizardMapping m_owmCurr;
  private AnnotatorGUIModel m_model;
  private JDBCAdapter m_jdbcAdptr;

  // the DIRECTORY alias to be used by LOB_LOCATOR
  private String m_szDirAlias;
  // User's physical directory path
  private String m_szDirPath;
  // TABLE to operate upon
  private String m_szTable;
  // Vect of insert values
  private Vector m_vctInsert;
  /**
   * Holds Integer step numbers to be stepped over. Back and Next each skip at most one marked
   * panel per click, so two marked panels in a row would not both be passed.
   */
  private Vector m_vctSkip;
  private Vector m_vctColumns;

  // the COLUMN to do UPDATE
  private String m_szColumn;
  // SELECT and FROM clauses
  private String m_szSelect;
  private String m_szFrom;
  private String m_szWhere;
  private boolean m_bInserting;
  /**
   * Defaults to true here and is also reset to true by init(), so every run of the wizard starts
   * with import turned on.
   */
  private boolean m_bDoImport = true;

  private boolean m_bBFileUpload = false;

  // CONSTRUCTOR. Stores the model and initializes the wizard variables.
  public                 AnnotatorDBWizard(AnnotatorGUIModel model)
  {
    m_model = model;
    init();
  }

  /**
   * Event handler for Back button. Cycle through wizard panels backwards.
   */
  public void backActionPerformed(ActionEvent e) {

    try {
      // The current panel validates and stores its input first. If afterPanel throws, the index
      // and the shown card stay where they are.
      m_pPanels[m_iCurrPanel].afterPanel();
      // Go back
      if (m_vctSkip.contains(new Integer(m_iCurrPanel - 1))) {
        // Step over the panel marked as skipped
        m_iCurrPanel--;
        // The skipped panel has no beforePanel() run going backwards, so its card is only passed
        // over.
        m_clWizardLogic.previous(m_jpWizard);
      }

      // Going back never calls beforePanel() on the panel that becomes visible. It keeps whatever
      // state it had when it was left.
      m_iCurrPanel--;
      m_clWizardLogic.previous(m_jpWizard);
      m_jbNext.setEnabled(true);
      m_jbFinish.setEnabled(false);
      // Back is disabled only when the first panel is reached. Finish is always turned off because
      // only the last panel may enable it.
      if (m_iCurrPanel == m_iFirstPanel) {
        m_jbBack.setEnabled(false);
      }
    }
    catch(Exception ex) {
      errorOccured (ex, "Check failed");
    }
  }

  /**
   * Clean up when Cancel is clicked
   */
  public void cancelActionPerformed(ActionEvent e) {
    // Perform cleanup and close
    closeWizard(true);
  }


  /**
   * Cleanup before exiting
   *
   * @param cancel Was Cancel clicked?
   */
  final void closeWizard(boolean cancel) {

    // Get rid of connection, if there
    if(m_jdbcAdptr.isConnected())
      m_jdbcAdptr.closeConnection();

    // On cancel, the preferences are restored from the model's backup copy, so edits made inside
    // the wizard are discarded.
    if( cancel )
      Preferences.setPreferences(m_model.getBackupPrefs());

    // Cleanup and get outta here
    m_jdWizard.dispose();

  }

  /**
   * Display an error dialog
   *
   * @param ex     Exception to display
   * @param szName Name to prefix exception info with
   */
  public void errorOccured(Exception ex, String szName) {
    Toolkit.getDefaultToolkit().beep();

    // String.valueOf keeps a null prefix from throwing. The exception message itself may still
    // print as "null".
    String szMsg = new StringBuffer(String.valueOf(szName)).append("\n").
        append( ex.getMessage() ).toString();

    JOptionPane.showMessageDialog(
        m_jdWizard,
        szMsg,
        "Error",
        JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Event handler for the 'Generate' button
   *
   * @param e
   */
  public void generateActionPerformed(ActionEvent e)
  {
    try {
      // If validation fails, the error is shown and generation stops, leaving the wizard open.
      m_pPanels[m_iCurrPanel].afterPanel();
    }
    catch(Exception ex) {
      errorOccured (ex, "Check failed");
      return;
    }

    // Get WizardMapping instance
    OrdWizardMapping owm = getOrdWizardMapping();

    // Get user input for save location
    AnnotatorFileList afl = m_model.getUpdatedFileList(OFM_LIST);
    JFileChooser jfc = new JFileChooser( afl.getDefaultDir() );
    OFMFileFilter iff = new OFMFileFilter();
    jfc.setFileFilter(iff);
    int iResult = jfc.showSaveDialog(null);

    // Only CANCEL_OPTION returns here. Any other result, such as an error, carries on to
    // getSelectedFile().
    if (iResult == JFileChooser.CANCEL_OPTION) return;

    File saveFile = jfc.getSelectedFile();
    String szFileName = null;

    // Finish up with this instance
    ((DBConnectionPanel)m_pPanels[0]).markGUIState();
    Preferences.getPrefs().saveToFile();
    closeWizard(false);

    // Save it
    try {

      szFileName = saveFile.getCanonicalPath();
      // The filter may change the chosen name, for example by adding the expected extension. The
      // adjusted name is what gets written and reported.
      szFileName = iff.enforceFileFilter(szFileName);
      owm.saveMapping(szFileName, m_annInst);
      Status.Verbose("Saved PL/SQL Template " + szFileName);
      m_model.setOFMFile(this, szFileName);
    }
    catch (Exception ex) {
      errorOccured(ex, new StringBuffer("Saving of PL/SQL Template ").append(
        szFileName).append(" failed").toString());
    }

  }

  /**
   * Return current Annotation instance
   *
   * @return <code>m_annInst</code>
   */
  public Annotation getAnnotation() {
    return m_annInst;
  }

  /**
   * Retrieve whether or not file is to be uploaded as a BFILE
   *
   * @return <code>m_bBFileUpload</code>
   */
  public boolean getBFileUpload() {
    return m_bBFileUpload;
  }

  /**
   * Return COLUMN field
   *
   * @return <code>m_szColumn</code>
   */
  public String getColumn() {
    return m_szColumn;
  }

  /**
   * Return COLUMNS field
   *
   * @return <code>m_vctColumns</code>
   */
  public Vector getColumns() {
    return m_vctColumns;
  }

  /**
   * Return Directory ALIAS field
   *
   * @return <code>m_szDirAlias</code>
   */
  public String getDirAlias() {
    return m_szDirAlias;
  }

  /**
   * Return Directory PATH field
   *
   * @return <code>m_szDirPath</code>
   */
  public String getDirPath() {
    return m_szDirPath;
  }

  /**
   * Return DO IMPORT field
   *
   * @return <code>m_bDoImport</code>
   */
  public boolean getDoImport() {
    return m_bDoImport;
  }

  /**
   * Return FROM field
   *
   * @return <code>m_szFrom</code>
   */
  public String getFrom() {
    return m_szFrom;
  }

  /**
   * Return INSERT values Vect
   *
   * @return <code>m_vctInsert</code>
   */
  public Vector getInsertVect() {
    return m_vctInsert;
  }

  /**
   * Return JDBC adapter instance
   *
   * @return <code>m_jdbcAdptr</code>
   */
  public JDBCAdapter getJDBCAdapter() {
    return m_jdbcAdptr;
  }

  /**
   * Return AnnotatorGUIModel instance
   *
   * @return <code>m_model</code>
   */
  public AnnotatorGUIModel getModel() {
    return m_model;
  }

  /**
   * Return current ORD* type
   *
   * @return ORD* type in String form
   */
  public String getORDType() {
    return m_oaMap.getOrdType();
  }

  /**
   * Return WizardMapping instance outputting all wizard information
   *
   * @return <code>OrdWizardMapping</code> instance
   */
  public OrdWizardMapping getOrdWizardMapping() {

    // m_iCurrPanel is stored with the mapping, so the step reached when Generate is pressed
    // becomes part of the template.
    return new OrdWizardMapping(
      m_szDirAlias,
      m_szDirPath,
      m_szTable,
      m_vctInsert,
      m_szSelect,
      m_szFrom,
      m_szWhere,
      m_bDoImport,
      m_bBFileUpload,
      m_iCurrPanel,
      getORDType());
  }

  /**
   * Returns the JPanel holding the wizard
   *
   * @return <code>m_jpWizard</code>
   */
  public JPanel getPanel() {
    return m_jpWizard;
  }

  /**
   * Return SELECT field
   *
   * @return <code>m_szSelect</code>
   */
  public String getSelect() {
    return m_szSelect;
  }

  /**
   * Return TABLE field
   *
   * @return <code>m_szTable</code>
   */
  public String getTable() {
    return m_szTable;
  }

  /**
   * Return WHERE field
   *
   * @return <code>m_szWhere</code>
   */
  public String getWhere() {
    return m_szWhere;
  }

  /**
   * Initialize OrdWizard variables
   */
  public void init() {

    // Set all wizard parameters to their initial value
    m_szDirAlias = "${MEDIA_SOURCE_DIRECTORY}";
    m_szDirPath = null;
    m_szTable = null;
    m_vctInsert = null;
    m_szSelect = null;
    m_szFrom = null;
    m_szWhere = null;
    m_bInserting = true;
    m_bDoImport = true;
    // A new skip list and a new, unconnected adapter are created on every init(). Skip marks and
    // connections from an earlier run are not carried over.
    m_vctSkip = new Vector();
    m_jdbcAdptr = new JDBCAdapter();

    m_iFirstPanel = 0;
  }

  private void initButtons() {

    // Initialize buttons
    m_jbCancel = new JButton("Cancel");
    m_jbCancel.setToolTipText("Cancel the upload and return to application");
    m_jbCancel.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          cancelActionPerformed(e);
        }
      }
    );
    m_jbBack = new JButton("< Back");
    m_jbBack.setToolTipText("Go back to the previous step");
    m_jbBack.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          backActionPerformed(e);
        }
      }
    );

    m_jbNext = new JButton("Next >");
    m_jbNext.setToolTipText("Go to the next step");
    m_jbNext.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          nextActionPerformed(e);
        }
      }
    );

    m_jbFinish = new JButton("Generate...");
    m_jbFinish.setToolTipText("Save Upload Template As");
    m_jbFinish.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          generateActionPerformed(e);
        }
      }
    );
  }

  // PRIVATE: INITIALIZATION METHODS

  private void initWindow(JFrame parent) {


    // Instantiate new dialog window
    m_jdWizard = new JDialog(
      parent,
      "Oracle interMedia Annotator: PL/SQL Template Wizard.",
      true);
    // The fixed size is replaced by pack() below. The preferred size of the card area then decides
    // the final dialog size.
    m_jdWizard.setSize(730, 420);
    m_jdWizard.setResizable(false);

    // Main panel
    JPanel jpTotalWizard = new JPanel();
    jpTotalWizard.setLayout(new BoxLayout(jpTotalWizard, BoxLayout.X_AXIS));

    // Icon panel for left side of window
    JPanel jpIconPane = new JPanel();
    // The icon is loaded from a path relative to the working directory. If the file is missing,
    // the label is simply empty.
    ImageIcon ii = new ImageIcon("lib/icons/Wizard.gif");
    JLabel jl = new JLabel(ii);
    jpIconPane.add(jl);
    Border bo = jpIconPane.getBorder();
    Border bo2 = new EmptyBorder(15, 15, 15, 15);
    jpIconPane.setBorder(new CompoundBorder(bo, bo2));

    // Pane for main wizard interface
    m_jpWizard = new JPanel();
    m_jpWizard.setPreferredSize(new Dimension(520, 360));
    m_clWizardLogic = new CardLayout();
    m_jpWizard.setLayout(m_clWizardLogic);

    // Add child panels
    m_pPanels[0] = new DBConnectionPanel(this);
    m_pPanels[1] = new DirectoryPanel(this);
    m_pPanels[2] = new TablePanel(this);
    m_pPanels[3] = new InsertPanel(this);
    m_pPanels[4] = new ColumnPanel(this);
    m_pPanels[5] = new CriteriaPanel(this);
    // Each card is added under its index as a string. A jpInit failure leaves the dialog half
    // built and never shown.
    for (int i = m_iFirstPanel;i < ms_iNumOfPanels;++i) {
      m_jpWizard.add(m_pPanels[i], Integer.toString(i));
      try {
        m_pPanels[i].jpInit();
      }
      catch (Exception ex) {
        errorOccured(ex, "Cannot instantiate wizard dialog");
        return;
      }
    }

    // Set up first panel
    m_iCurrPanel = m_iFirstPanel;
    // Only the first panel gets beforePanel() here. Every later panel gets it on its first Next.
    try { m_pPanels[m_iFirstPanel].beforePanel();
    }
    catch (Exception ex) {
      errorOccured(ex, "Cannot initialize First Panel");
      return;
    }

    // Put useful components together
    jpTotalWizard.add(jpIconPane);
    Component strut = Box.createRigidArea(new Dimension(10, 0));
    jpTotalWizard.add(strut);
    jpTotalWizard.add(m_jpWizard);

    // Buttons and their panel
    JPanel jpFooterContents = new JPanel();
    jpFooterContents.setLayout(
      new BoxLayout(jpFooterContents, BoxLayout.X_AXIS));

    initButtons();

    jpFooterContents.add(Box.createRigidArea(new Dimension(10, 0)));
    jpFooterContents.add(m_jbCancel);
    jpFooterContents.add(Box.createRigidArea(new Dimension(10, 0)));
    jpFooterContents.add(Box.createHorizontalGlue());
    jpFooterContents.add(m_jbBack);
    jpFooterContents.add(m_jbNext);
    jpFooterContents.add(Box.createRigidArea(new Dimension(10, 0)));
    jpFooterContents.add(m_jbFinish);
    jpFooterContents.add(Box.createRigidArea(new Dimension(10, 0)));

    JPanel jpFooterPane = new JPanel();
    jpFooterPane.setLayout(new BoxLayout(jpFooterPane, BoxLayout.Y_AXIS));
    jpFooterPane.add(jpFooterContents);
    jpFooterPane.add(Box.createRigidArea(new Dimension(0, 10)));

    // Initially, disable 'Back' and 'Finish' buttons
    m_jbBack.setEnabled(false);
    m_jbFinish.setEnabled(false);

    // And to the main
    m_jdWizard.getContentPane().add(jpTotalWizard, BorderLayout.CENTER);
    m_jdWizard.getContentPane().add(jpFooterPane, BorderLayout.SOUTH);

    // Closing the window acts like Cancel
    m_jdWizard.pack();
    m_jdWizard.addWindowListener( new WindowAdapter() {
      public void windowClosing( WindowEvent e ) {
        // Cancel was clicked
        closeWizard(true);
      }
    } );

    // Show the modal wizard
    m_jdWizard.show();
  }

  /**
   * Returns whether this annotation represents an HTTP source annotation
   *
   * @return boolean
   */
  public boolean isHttp() {
    // Throws NullPointerException if the annotation has no MEDIA_SOURCE_PROTOCOL. The protocol is
    // compared without regard to case.
    return ((String)m_annInst.getAttribute("MEDIA_SOURCE_PROTOCOL")).
        equalsIgnoreCase("HTTP")?true:false;
  }

  /**
   * retrieve inserting toggle
   *
   * @return <code>m_bInserting</code>
   */
  public boolean isInserting() {
    return m_bInserting;
  }

  /**
   * Check whether the passed column is used by the current mapping
   *
   * @return boolean
   */
  public boolean isUsedBy(String szColumn) {
    return m_oaMap.isUsedBy(szColumn);
  }

  /**
   * Disables the next step to be skipped
   */
  public void markKeepNext() {

    // Skip marks always refer to the step after the current one, so panels must call these methods
    // while they are the current panel.
    Integer iPanel = new Integer (m_iCurrPanel+1);
    if( m_vctSkip.contains(iPanel) )
      m_vctSkip.removeElement(iPanel);
  }

  /**
   * Signifies the next step is to be skipped
   */
  public void markSkipNext() {
    Integer iPanel = new Integer (m_iCurrPanel+1);
    if( !m_vctSkip.contains(iPanel) )
      m_vctSkip.addElement(iPanel);
  }

  /**
   * Event handler for Next button
   *
   * @param e
   */
  public void nextActionPerformed(ActionEvent e)
  {
    // Indicate we're busy with important things
    m_jdWizard.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // Advance forward
    boolean bForward = false;
    // bForward records whether the index has already moved, so the catch block can roll it back.
    try {
      m_pPanels[m_iCurrPanel].afterPanel();
      // The skipped panel's beforePanel() is not run. The card is still advanced so the CardLayout
      // position stays in step with the index.
      if( m_vctSkip.contains(new Integer(m_iCurrPanel + 1)) ) {
        // Step over the panel marked as skipped
        m_iCurrPanel++;
        bForward = true;
        m_clWizardLogic.next(m_jpWizard);
      }
      m_iCurrPanel++;
      bForward = true;
      // beforePanel() runs before the card flips, so a failure leaves the previous card showing.
      m_pPanels[m_iCurrPanel].beforePanel();
      m_clWizardLogic.next(m_jpWizard);
      m_jbBack.setEnabled(true);
      // Finish is enabled only on the last panel and only if that panel allows it. Panels may also
      // enable it earlier through setFinishEnabled.
      if (m_iCurrPanel == ms_iNumOfPanels - 1) {
        m_jbNext.setEnabled(false);
        if(m_pPanels[m_iCurrPanel].isFinishEnabled())
          m_jbFinish.setEnabled(true);
      }
    } catch (Exception ex) {
      errorOccured(ex, "Check failed");
      // This undoes only one step. If a skipped step was also passed, or the skipped card had
      // already been flipped to, the index and the shown card can end up out of step.
      if (bForward) m_iCurrPanel--;
    }
    finally {
      m_jdWizard.setCursor(Cursor.getDefaultCursor());
    }

  }

  /**
   * Set Annotation instance to process
   *
   * @param annInst
   */
  public void setAnnotation(Annotation annInst) {
    m_annInst = annInst;
  }

  /**
   * Set BFILE upload specification
   *
   * @param bBFileUpload
   */
  public void setBFileUpload(boolean bBFileUpload) {
    m_bBFileUpload = bBFileUpload;
  }

  /**
   * Set state of 'Back' button
   *
   * @param bBackState
   */
  public void setBackEnabled(boolean bBackState) {
    m_jbBack.setEnabled(bBackState);
  }

  /**
   * Set COLUMN field
   *
   * @param szColumn
   */
  public void setColumn(String szColumn) {
    m_szColumn = szColumn;
  }

  /**
   * Set COLUMNS field
   *
   * @param vctColumns
   */
  public void setColumns(Vector vctColumns) {
    m_vctColumns = vctColumns;
  }

  /**
   * Set Directory ALIAS field
   *
   * @param szAlias
   */
  public void setDirAlias(String szAlias) {
    m_szDirAlias = szAlias;
  }

  /**
   * Set Directory PATH field
   *
   * @param szDirectory
   */
  public void setDirPath(String szDirectory) {
    m_szDirPath = szDirectory;
  }

  /**
   * Set DO IMPORT field
   *
   * @param bDoImport
   */
  public void setDoImport(boolean bDoImport) {
    m_bDoImport = bDoImport;
  }

  /**
   * Set state of FINISH button
   *
   * @param bFinishState
   */
  public void setFinishEnabled(boolean bFinishState) {
    m_jbFinish.setEnabled(bFinishState);
  }

  /**
   * Set FROM field
   *
   * @param szFrom
   */
  public void setFrom(String szFrom) {
    m_szFrom = szFrom;
  }

  /**
   * Set INSERT Vector
   *
   * @param vctInsert
   */
  public void setInsertVct(Vector vctInsert) {
    m_vctInsert = vctInsert;
  }

  /**
   * Set inserting mode
   *
   * @param bInsert
   */
  public void setInserting(boolean bInsert) {
    m_bInserting = bInsert;
  }

  /**
   * Set current JDBC adapter
   *
   * @param jdbcAdapter
   */
  public void setJDBCAdapter(JDBCAdapter jdbcAdapter) {
    m_jdbcAdptr = jdbcAdapter;
  }

  /**
   * Set state of 'Next' button
   *
   * @param bNextState
   */
  public void setNextEnabled(boolean bNextState) {
    m_jbNext.setEnabled(bNextState);
  }

  /**
   * Set SELECT field
   *
   * @param szSelect
   */
  public void setSelect(String szSelect) {
    m_szSelect = szSelect;
  }

  /**
   * Set TABLE field
   *
   * @param szTable
   */
  public void setTable(String szTable) {
    m_szTable = szTable;
  }

  /**
   * Set WHERE field
   *
   * @param szWhere
   */
  public void setWhere(String szWhere) {
    m_szWhere = szWhere;
  }

  /**
   * Verify validity of preconditions for execution, and initialize
   * the dialog
   *
   * @param parent <code>JFrame</code> parent
   */
  public void show(JFrame parent)
  {
    // Make sure we're ready and willing
    if (validateParams() == true) {

      // Panels take care of initializing themselves, so by now we know
      // everything about our surroundings
      initWindow(parent);
    }
  }

  /**
   * Validate parameters passed by Annotator for execution fitness
   *
   * @return boolean
   */
  private boolean validateParams() {

    // Each show() resets the wizard state and reads the annotation to upload from the model again.
    init();
    m_annInst = m_model.getAnnToUpload();

    try {
      m_oaMap = OrdMapping.getOrdAnnMap(m_annInst);
    }
    catch (Exception ex) {
      errorOccured(ex, "Mapping Failed");
      return false;
    }

    String szProtocol =
      (String)m_annInst.getAttribute("MEDIA_SOURCE_PROTOCOL");
    // Any protocol other than "cd" passes this check, whatever the message text says. A null
    // protocol fails.
    if( (szProtocol != null) && !szProtocol.equalsIgnoreCase("cd") )
      return true;

    errorOccured(new Exception(
      "MEDIA_SOURCE_PROTOCOL has to be either FILE or HTTP "+
      "for Oracle DB insertion."), "Mapping Failed");
    return false;
  }
}

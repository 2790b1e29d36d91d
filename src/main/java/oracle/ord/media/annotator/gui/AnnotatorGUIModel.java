package oracle.ord.media.annotator.gui;

import java.awt.Component;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.annotations.Attribute;
import oracle.ord.media.annotator.descriptors.AttributeDesc;
import oracle.ord.media.annotator.gui.utils.AnnotatorFileList;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIConstants;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelEvent;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelListener;
import oracle.ord.media.annotator.gui.utils.MediaFileFilter;
import oracle.ord.media.annotator.gui.utils.OFMFileFilter;
import oracle.ord.media.annotator.gui.utils.TextClipboardOwner;
import oracle.ord.media.annotator.gui.utils.XMLFileFilter;
import oracle.ord.media.annotator.handlers.AnnTaskMonitor;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.handlers.AnnotationHandlerException;
import oracle.ord.media.annotator.handlers.db.JDBCAdapter;
import oracle.ord.media.annotator.handlers.db.OrdFileMapping;
import oracle.ord.media.annotator.handlers.db.OrdMapping;
import oracle.ord.media.annotator.handlers.db.PLSQLPreprocessor;
import oracle.ord.media.annotator.handlers.utils.MimeMap;
import oracle.ord.media.annotator.listeners.AnnListener;
import oracle.ord.media.annotator.listeners.OutputListener;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;

/**
 *  The is the main Model for the Annotator GUI.
 * It implements all the Annotator GUI functionalities
 *  like the creation, deletion and alteration of Annotations.
 * It also provides accessors for updating different Views
 *  reflecting specific Annotator GUI states, like the Status,
 *  the Annotations, the Cursor, ...
 */

public class AnnotatorGUIModel implements AnnListener,
                                          OutputListener,
                                          AnnotatorGUIConstants,
                                          PreferenceConstants
{
  /******************** PRIVATE MEMBERS ********************/

  /**
   *  The AnnotationHandler used by the Model.
   */
  private AnnotationHandler m_annHandler;

  /**
   *  The Status instance used by the Model.
   */
  private Status m_stCurr;

  /**
   * Trigger to know when a close operation has been canceled
   */
  private boolean m_bCloseCanceled = false;

  /**
   *  The Preferences backup object used by the Model.
   */
  private Preferences m_prefsBackup = null;

  /**
   *  The AnnotatorFileList used for Annotation input and output.
   */
  private AnnotatorFileList m_aflAnnotation;

  /**
   *  The AnnotatorFileList used for Media file input.
   */
  private AnnotatorFileList m_aflMedia;

  /**
   *  The AnnotatorFileList used for OFM file input and output.
   */
  private AnnotatorFileList m_aflOFM;

  /**
   *  The Clipboard listener used by this Annotator GUI.
   */
  private AnnotatorClipboardListener m_aclCurrent = null;

  /**
   *  The clipboard contents.
   */
  private String m_szClipboard = "";

  /**
   *  The clipboard owner.
   */
  private Object m_oClipboardOwner = null;

  /**
   * Used to know if cut operation is alive or not
   */
  private Hashtable m_htCutEnabler = new Hashtable();

  /**
   * Used to know if copy operation is alive or not
   */
  private Hashtable m_htCopyEnabler = new Hashtable();

  /**
   * Used to know if paste operation is alive or not
   */
  private Hashtable m_htPasteEnabler = new Hashtable();

  /**
   *  Flag showing if SampleViewer is displayed or not
   */
  private boolean m_bSampleViewerShown = false;

  /**
   *  The current Annotation displayed by the GUI.
   */
  private Annotation m_annCurr = null;

  /**
   *  A flag signifying whether creations of Annotations should be
   *  added to the current one or create a new Annotation.
   */
  private boolean m_bAddAnnotation = false;

  /**
   *  The dialog result.
   */
  private Object m_oDialogResult;

  /**
   *  The internal Vector representing the list of imported media.
  */
  private Vector m_vctMedia = new Vector();

  /**
   *  A vector containing the imported annotations.
   */
  private Vector m_vctAnnotationFile = new Vector();

  /**
   *  The Listners registered on the Model.
   */
  private Vector m_vctListeners = new Vector();

  /**
   *  the flag use to use a windows when uploading the parsing result.
   */
  private boolean m_bUseWindow = true;
    /******************** CONSTRUCTORS ********************/

  /**
   *  The constructor.
   */
  public AnnotatorGUIModel() {

    // Initialize the global Status instance
    Status.initStatus(this);
    incrementProgress();

    // instantiantion
    m_stCurr = Status.getStatus();
    // The Status instance is fetched only after initStatus has registered this model as its
    // listener.
    m_stCurr.SetOutputMode(Status.OUTPUT_MODE_VERBOSE);

    // If the handler cannot be created, the failure is printed to stderr and construction still
    // completes with m_annHandler null. Every method that uses the handler needs it to be set.
    try {

      // Create the local annotation handler
      m_annHandler = new AnnotationHandler();
      incrementProgress();
    } catch (AnnotationHandlerException ahe) {
      System.err.println("Unable to instantiate the AnnotationHandler");
      ahe.printStackTrace();
    }
  }

  /******************** PUBLIC METHODS ********************/

  /**
   *  Outputs a string to the console.
   */
  public void ConsoleOutput(String s) {
    notifyListeners(this, ALTER | CONSOLE, new Object[] { s });
  }

  /**
   *  Adds a specified Annotation to the current Annotation.
   */
  public void addAnnotation(Object source, String szName) {
    try {
      Annotation a = m_annHandler.createAnnotationByName(szName);
      // Requires a current annotation; the new annotation becomes its child.
      m_annCurr.addSubAnnotation(a);
      alterAnnotation(source, m_annCurr);
    }
    catch (Exception e) {
      AnnotatorException ae = new AnnotatorException("Creation of an Annotation by name failed", e);
      // errorOccured makes m_annCurr current again, so a failed add leaves the same annotation
      // shown.
      errorOccured(m_annCurr, ae);
    }
  }

  /**
   *  Adds a model listener to this GUI.
   */
  public void addAnnotatorGUIModelListener(AnnotatorGUIModelListener aGUIMListener) {
    m_vctListeners.addElement(aGUIMListener);
  }

  /**
   *  Adds a Clipboard Owner to this GUI.
   */
  public void addClipboardOwner(TextClipboardOwner c, JTextComponent jtc) {
    // Requires init to have run, since m_aclCurrent is created there.
    m_aclCurrent.addClipboardOwner(c, jtc);
  }

  /**
   *  Adds a file to this GUI.
   *
   */
  public void addMedia(Object source, String szFileName) {
    // parsePerformed reads this flag when parsing finishes, attaches the result to the current
    // annotation and then clears it.
    newAnnotationFromSource(source, szFileName);
    m_bAddAnnotation = true;
  }

  /**
   *  Alertes the specified Annotation.
   */
  public void alterAnnotation(Object source, Annotation a) {
    notifyListeners(source, ALTER | ANNOTATION, new Object[] { a });
  }

  /**
   *  Alters the GUI cursor to one of the AWT cursor types.
   */
  public void alterCursor(Object source, int i) {
    // The cursor type travels to listeners boxed as an Integer.
    notifyListeners(source, ALTER | CURSOR, new Object[] { new Integer(i) });
  }

  /**
   *  Closes the current Annotation.
   * The current Annotation is set to null.
   */
  public void closeAnnotation(Object source) {
    // newAnnotation only announces null and forgets the save file name. It is setAnnotation that
    // clears m_annCurr.
    newAnnotation(source, null);
    setAnnotation(source, null);
  }

  /**
   * Close the current annotation and optionally saves it!
   */
  public void closeAnnotationByDialog() {
    closeAnnotationByDialog(true);
  }
  /**
   *  Asks whether to save the current Annotation, then closes it.
   * The close can be canceled if bAllowCancel is set.
   */
  public void closeAnnotationByDialog(boolean bAllowCancel) {
    // Clears any earlier result, so a "Canceled" seen below can only come from the save started in
    // this call.
    setDialogResult("Whatever");
    // JOptionPane shows these two or three buttons instead of those implied by YES_NO_OPTION, and
    // it returns the index of the chosen one.
    Object[] options = new Object[bAllowCancel ? 3 : 2];

    final int YES = 0;
    final int NO = 1;
    final int CANCEL = 2;

    options[YES] = "Yes";
    options[NO] = "No";

    if (bAllowCancel) {
      options[CANCEL] = "Cancel";
    }

    int nRes = JOptionPane.showOptionDialog(null,
                                            "Do you want to save the current annotation?",
                                            "Please Confirm",
                                            JOptionPane.YES_NO_OPTION,
                                            JOptionPane.QUESTION_MESSAGE,
                                            null,
                                            options,
                                            options[YES]);
    // Closing the dialog window returns -1, which counts as Cancel when Cancel is offered.
    if (nRes == CANCEL || (bAllowCancel && nRes == JOptionPane.CLOSED_OPTION)) {
      m_bCloseCanceled = true;
      return;
    }
    else if (nRes == YES) {
      // This only notifies listeners. A listener must set the dialog result to "Canceled" before
      // returning for the close to be abandoned.
      saveAnnotation(this, false);
      Object oDialogResult = getDialogResult();
      if (oDialogResult != null&&((String)oDialogResult).equals("Canceled")) {
        return;
      }
    }

    closeAnnotation(this);
  }

  /**
   *  The Copy action.
   * It just notifies the listeners.
   */
  public void copy(Object source) {
    notifyListeners(source, CLIPBOARD | COPY, new Object[0]);
  }

  /**
   *  The Cut action.
   * It just notifies the listeners.
   */
  public void cut(Object source) {
    notifyListeners(source, CLIPBOARD | CUT, new Object[0]);
  }

  /**
   * Deletes the current Annotation.
   * It is removed from its parent Annotation, or closed if it has none.
   */
  public void deleteAnnotation(Object source) {
    // Requires a current annotation. A root annotation cannot be detached, so it is closed
    // instead.
    Annotation aParent = m_annCurr.getParent();
    if (aParent == null) {

      // There is no other way than to finally close it
      closeAnnotation(source);
      return;
    }

    // m_annCurr is not changed here, and the event below carries the source rather than the
    // removed annotation.
    aParent.removeSubAnnotation(m_annCurr);

    notifyListeners(source, REMOVE | ANNOTATION, new Object[] { source });
  }

  /**
   *  Reports an error from the Annotator engine.
   */
  public void errorOccured(Annotation a, Exception e) {
    String szError = "Error Occured in the Annotator Engine";
    // The error goes to Status first, then two listener events are sent, and finally a is made
    // current again, even when it is null.
    m_stCurr.ReportError(Status.ERR_LEVEL_ERROR, e);
    notifyListeners(this, STOP | PROGRESS, new Object[] { e });
    notifyError(this, e, szError);

    // Make the given annotation current again
    setAnnotation(this, a);
  }

  /**
   *  Extracts the media associated with the current Annotation.
   */
  public void extractMedia(Object source) {
    newStatus(source, "Extraction of <"+m_annCurr.getName()+"> ...");
    // The handler calls extractionPerformed on this model when extraction completes.
    AnnTaskMonitor progress = m_annHandler.extractMedia(m_annCurr, this);
    showProgress(source, progress);
  }

  /**
   *  Callback method, used by the thread doing the media extraction.
   * When the extraction is done, it alters the current Annotation.
   */
  public void extractionPerformed(Annotation a) {
    alterAnnotation(this, a);
  }

  /**
   * Returns the Annotation to be uploaded
   * It is either the current Ann or its root
   * depending on the upload root preference.
   */
   public Annotation getAnnToUpload () {
      Annotation annToUpload = m_annCurr;
      Preferences prefs = Preferences.getPrefs();
      String szRootRequired = prefs.getProperty(PreferenceConstants.SZ_UPLOAD_ROOT_ANN);

      // Only "true", in any letter case, walks the parent chain up to the root. Any other value
      // uploads the current annotation itself.
      if ("true".equalsIgnoreCase(szRootRequired)){
        while (annToUpload.getParent() != null) {
           annToUpload = annToUpload.getParent();
        }
      }

      return annToUpload;
   }

  /**
   *  Gets the current annotation.
   */
  public Annotation getAnnotation() {
    return m_annCurr;
  }

  /**
   *  Gets the list of AnnotationFiles.
   */
  public Enumeration getAnnotationFileList() {
    // The enumeration walks the live vector, not a snapshot.
    return m_vctAnnotationFile.elements();
  }

  /**
   *  Gets the vector of AnnotationFiles.
   */
  public Vector getAnnotationFileVector() {
    // Returns the model's own vector, so changes made by the caller change the model's list.
    return m_vctAnnotationFile;
  }

  public Enumeration getAnnotationList() {
    // Always null, so callers must handle a null enumeration.
    return null;
  }

  /**
   *  Gets the names of all the registered Annotations.
   */
  public Enumeration getAnnotationNames() throws AnnotatorException {
    return m_annHandler.getAnnotationNames();
  }

  /**
   *  Gets the backup of Preferences.
   */
  public Preferences getBackupPrefs() {
    return m_prefsBackup;
  }

  /**
   *  Gets the local Clipboard.
   */
  public String getClipboard() {
    return m_szClipboard;
  }

  /**
   *  Gets the clipboard owner.
   */
  public Object getClipboardOwner() {
    return m_oClipboardOwner;
  }

  /**
   *  Gets the current dialog result.
   */
  public Object getDialogResult() {
    return m_oDialogResult;
  }

  /**
   *  Gets the FileList relative to the specified ID.
   */
  public AnnotatorFileList getFileList(int id) {
    // Only 4369, 8738 and 13107 are known ids. Any other id returns null.
    AnnotatorFileList aflReturn = null;
    switch (id) {
      case ANN_LIST : aflReturn = m_aflAnnotation;
        break;
      case MEDIA_LIST : aflReturn = m_aflMedia;
        break;
      case OFM_LIST : aflReturn = m_aflOFM;
        break;
    }

    return aflReturn;
  }

  /**
   *  Gets the list of registered media.
   */
  public Enumeration getMediaList() {
    return m_vctMedia.elements();
  }

  /**
   *  Gets the vector of media files.
   */
  public Vector getMediaVector() {
    // Returns the model's own vector, so changes made by the caller change the model's list.
    return m_vctMedia;
  }

  /**
   * Returns the MIME map
   */
  public MimeMap getMimeMap ()
  {
    return m_annHandler.getMimeMap();
  }

  /**
   *  Gets the names of all the registered Parsers.
   */
  public Enumeration getParserNames() throws AnnotatorException {
    return m_annHandler.getParserNames();
  }

  /**
   *  Synchronizes and gets the FileList relative to the specified ID.
   */
  public AnnotatorFileList getUpdatedFileList(int id) {
    // id must be one of the three ids known to getFileList, since the list returned is used
    // directly.
    AnnotatorFileList aflReturn = getFileList(id);
    aflReturn.refreshDefaultDir();
    return aflReturn;
  }

  /**
   *  Upload templates are not provided; always returns null.
   */
  public Enumeration getUploadTemplateList() {
    return null;
  }

  /**
   *  Used to show progression when init'ing.
   */
  public void incrementProgress() {
    // Prints no newline, so successive calls accumulate dots on one stderr line.
    System.err.print(".");
  }

  /**
   *  A method used by the GUI to init this Model.
   */
  public void init() {
    // Must run once after construction. Until then the three file lists and the clipboard listener
    // are null.
    initFileLists();
    incrementProgress();
    
    // Make sure the clipboard is initialized!
    initClipboardListener();
    incrementProgress();

    // Finally init the backup preferences
    m_prefsBackup = Preferences.getPrefs();
  }

  /**
   *  Instantiates the clipboard event listener.
   */
  private void initClipboardListener() {
    m_aclCurrent = new AnnotatorClipboardListener(this);
  }

  /**
   * Instanciates and initializes the three file list
   */
  private void initFileLists () {
    Preferences prefs = Preferences.getPrefs();

    m_aflAnnotation = new AnnotatorFileList(SZ_GEN_OPEN_SAVE_DIR, new XMLFileFilter());
    m_aflMedia = new AnnotatorFileList(SZ_GEN_MEDIA_DIR, new MediaFileFilter());
    m_aflOFM = new AnnotatorFileList(SZ_GEN_OFM_DIR, new OFMFileFilter());

    m_aflAnnotation.setFileSaveName(null);

    // Set the default OFM file
    String szTemp = prefs.getProperty(PreferenceConstants.SZ_CONN_DEF_OFM);
    File f = new File(szTemp);

    try {
      // A relative path is resolved against the working directory before it is stored as the
      // default.
      m_aflOFM.setDefaultFile(f.getCanonicalPath());
    }
    // an IOException leaves the default OFM file unset
    catch (IOException e) {}

  }
  /**
   *  A method used to commit uploaded data.
   */
  public void insertionPerformed(Annotation a, Connection dbCon) {
    String szCommit = "Commit";
    String szRollback = "Rollback";

    // Ask the user whether to commit or roll back
    Object[] options = { szCommit, szRollback };
    int result = JOptionPane.showOptionDialog(null, "Do you wish to commit your work?", "Please Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, szCommit);

    // Commit happens only for the first option, whose index equals YES_OPTION. Choosing "Rollback"
    // or closing the dialog (-1) rolls back. The connection is closed after either outcome.
    try {
      if (result == JOptionPane.YES_OPTION)
        dbCon.commit();
      else
        dbCon.rollback();
      dbCon.close();
    }
    catch (SQLException se) {
      errorOccured(a, se);
    }
  }

  /**
   *  Tests if the specified attribute name is a registered Annotation name.
   */
  public boolean isAnnotation(String name) {
    try {
      // Any AnnotatorException while listing names is treated as the name not being registered.
      Enumeration eAll = m_annHandler.getAnnotationNames();
      while (eAll.hasMoreElements()) {
        if (((String)eAll.nextElement()).equals(name))
          return true;
      }
    }
    catch (AnnotatorException ae) {}
    return false;
  }

  /**
   *  Query on the current Annotation.
   */
  public boolean isContained(Annotation a) {
    return isContained(m_annCurr, a);
  }

  /**
   *  True if Annotation is contained inside this Annotation
   * Uses isContained(Annotation, Annotation).
   */
  private boolean isContained(Annotation aSrc, Annotation aDst) {
    // An annotation counts as containing itself. Otherwise the search goes depth first through
    // every level of sub-annotations.
    if (aSrc == aDst)
      return true;

    Enumeration eSubAnnotations = aSrc.getSubAnnotations();
    while (eSubAnnotations.hasMoreElements()) {
      Annotation aChild = (Annotation)eSubAnnotations.nextElement();

      if (aChild == aDst)
        return true;

      if (isContained(aChild, aDst))
        return true;
    }
    return false;
  }

  /**
   *  Query on the current Annotation.
   */
  public boolean isExtractable(Annotation a) {
    return m_annHandler.isExtractable(a);
  }

  /**
   *  Query on the current Annotation.
   */
  public boolean isPlayable(Annotation a) {
    return m_annHandler.isPlayable(a);
  }

  /**
   *  Query on SampleViewer visibility.
   */
  public boolean isSampleViewerShown() {
    return m_bSampleViewerShown;
  }

  /**
   *  flag for using or not use a window when uploading the parsing result.
   */
  public boolean isUseWindow() {
    return m_bUseWindow;
  }

  /**
   *  Announces a new Annotation (possibly null) to the listeners.
   */
  private void newAnnotation(Object source, Annotation a) {

    // Forget the file the previous annotation was saved to
    getFileList(ANN_LIST).setFileSaveName(null);
    notifyListeners(source, NEW | ANNOTATION, new Object[] { a });
  }

  /**
   * Creates a new Annotation given its name.
   */
  public void newAnnotationByName(Object source, String szName) {
    try {
      newAnnotation(source, m_annHandler.createAnnotationByName(szName));
    }
    catch (Exception e) {
      AnnotatorException ae = new AnnotatorException("Creation of an Annotation by name failed", e);
      // On failure the existing annotation is re-announced as current rather than replaced.
      errorOccured(m_annCurr, ae);
    }
  }

  /**
   *  Starts parsing the specified media into an Annotation.
   */
  public void newAnnotationFromSource(Object source, String szFileName) {
    newStatus(source, "Parsing of <"+szFileName+"> ...");
    // The resulting annotation arrives later through parsePerformed.
    AnnTaskMonitor progress = m_annHandler.parseMedia(szFileName, this);
    showProgress(source, progress);
  }

  /**
   *  New status message.
   */
  public void newStatus(Object source, String szMsg) {
    notifyListeners(source, NEW | STATUS, new Object[] { szMsg });
  }

  /**
   *  Error occured notification.
   */
  public void notifyError(Object source, Exception e, String szMsg) {
    notifyListeners(source, SHOW | ERROR, new Object[] { e, szMsg });
  }

  /**
   *  Notifies all the Listeners listening to the specified source
   * a specified event. This is the main mechanisms of communication
   * between the GUI and its Model.
   */
  private void notifyListeners(Object source, int event, Object[] args) {
    // One event object is shared by all listeners, which receive it in registration order. The
    // description argument is always empty.
    AnnotatorGUIModelEvent aGUIModelE = new AnnotatorGUIModelEvent(source, event, "", args);
    Enumeration eListeners = m_vctListeners.elements();

    while (eListeners.hasMoreElements()) {
      AnnotatorGUIModelListener aGUIMListener = (AnnotatorGUIModelListener)eListeners.nextElement();
      aGUIMListener.notify(aGUIModelE);
    }
  }

  /**
   *  Opens an Annotation by notifying the listeners.
   */
  public void openAnnotation(Object source) {
    notifyListeners(source, OPEN | ANNOTATION, new Object[] { source });
  }

  /**
   * Loads an annotation from file
   */
  public void openAnnotation(Object source, String szFileName) {
    Exception eTmp;

    newStatus(source, "Importing of <"+szFileName+"> ...");

    try {
      // A null file name only posts the status message; nothing is imported.
      if (szFileName != null) {
        alterCursor(source, java.awt.Frame.WAIT_CURSOR);
        FileReader fr = new FileReader(szFileName);
        m_stCurr.Report(Status.OUTPUT_MODE_VERBOSE, "Preparing to import Annotation from <"+szFileName+">");
        newAnnotation(this, m_annHandler.importFromXML(fr));
        fr.close();
        newStatus(source, "Importing of <"+szFileName+"> ...Done");
      }
    }
    catch (Exception e) {
      eTmp = new AnnotatorException("Opening of Annotation as XML failed", e);
      errorOccured(m_annCurr, eTmp);
    }
    finally {
      // Runs on every path, so a failed import does not leave the wait cursor showing.
      alterCursor(source, java.awt.Frame.DEFAULT_CURSOR);
    }
  }

  /**
   *  Callback method, used by the thread doing the parsing of a specified media.
   * When the parsing is done, it creates a new Annotation,
   * or adds it to the current Annotation if media is being added.
   */
  public void parsePerformed(Annotation a) {
    // The flag is cleared after either branch. Only the parse following addMedia is attached;
    // other parses replace the current annotation.
    if (m_bAddAnnotation) {
      // Requires a current annotation to attach to.
      m_annCurr.addSubAnnotation(a);
      alterAnnotation(this, m_annCurr);
    }
    else
      newAnnotation(this, a);
    m_bAddAnnotation = false;
  }

  /**
   *  The Paste action.
   * It just notifies the listeners.
   */
  public void paste(Object source) {
    notifyListeners(source, CLIPBOARD | PASTE, new Object[0]);
  }

  /**
   *  Plays the current Annotation's media.
   */
  public void playMedia() {
    m_annHandler.playMedia(m_annCurr, this);
  }

  /**
   *  Preprocesses the current Annotation with the given template and
   * returns the resulting JDBC statement; preprocessing errors are ignored.
   */
  public String preprocess(Object source, StringReader srAnnotation) {
    PLSQLPreprocessor preproc = new PLSQLPreprocessor(m_annHandler);
    try {
      // Any preprocessing exception is swallowed. The statement returned is whatever the
      // preprocessor holds afterwards.
      preproc.Preprocess(m_annCurr, srAnnotation);
    }
    catch (Exception e) {}

    return preproc.GetJDBCStatement();
  }

  /**
   *  Quits the Annotator by notifying the listeners.
   */
  public void quitAnnotator(Object source) {
    notifyListeners(source, QUIT, new Object[0]);
  }

  /**
   *  Removes an Annotation.
   */
  public void removeAnnotation(Object source, String szName) {
    Enumeration eChildren = m_annCurr.getSubAnnotations();
    while (eChildren.hasMoreElements()) {
      Annotation a = (Annotation)eChildren.nextElement();
      // Only the first sub-annotation with this name is removed.
      if (a.getName().equals(szName)) {
        m_annCurr.removeSubAnnotation(a);
        alterAnnotation(this, m_annCurr);
        return;
      }
    }
  }

  /**
   *  Removes an Annotation.
   */
  public void removeAnnotation(Object source, Annotation anAnnotation) {
    Annotation aParent = anAnnotation.getParent();
    // A root annotation is left in place. No listener is told about this removal.
    if (aParent == null)
      return;

    aParent.removeSubAnnotation(anAnnotation);
  }

  /**
   *  Removes a model Listener from this GUI.
   */
  public void removeAnnotatorGUIModelListener(AnnotatorGUIModelListener aGUIMListener) {
    m_vctListeners.removeElement(aGUIMListener);
  }

  /**
   *  Removes a selected Attribute from the current Annotation.
   */
  public void removeAttribute() {
    notifyListeners(this, REMOVE | ATTRIBUTE, new Object[0]);
  }

  /**
   *  Removes a specified Attribute from the current Annotation.
   */
  public void removeAttribute(String szAttrName) {
    m_annCurr.removeAttribute(szAttrName);
    alterAnnotation(this, m_annCurr);
  }

  /**
   *  Saves the current Annotation to File.
   */
  public void saveAnnotation(Object source, File aFile) {
    newStatus(source, "Exporting into <"+aFile.getPath()+"> ...");
    try {
      alterCursor(source, java.awt.Frame.WAIT_CURSOR);

      // FileWriter replaces any existing content of aFile.
      FileWriter fw =  new FileWriter(aFile);

      m_stCurr.Report(Status.OUTPUT_MODE_VERBOSE, "Preparing to export Annotation to <"+aFile.getAbsolutePath()+">");
      m_annHandler.exportToXML(fw, m_annCurr);
      fw.close();
      newStatus(source, "Exporting into <"+aFile.getPath()+"> ...Done");
    }
    catch (Exception e) {
      AnnotatorException ae = new AnnotatorException("Saving of Annotation as XML failed", e);
      errorOccured(m_annCurr, ae);
    }
    finally {
      // The default cursor is restored even when the export fails.
      alterCursor(source, java.awt.Frame.DEFAULT_CURSOR);
    }
  }

  /**
   *  Asks the Model to save the current Annotation.
   * It just notifies the listeners.
   */
  public void saveAnnotation(Object source, boolean showDialog) {
    notifyListeners(source, SAVE | ANNOTATION, new Object[] { new Boolean(showDialog) });
  }

  /**
   *  Saves the console.
   */
  public void saveConsole(Object source) {
    notifyListeners(source, SAVE | CONSOLE, new Object[] { new Boolean(true) });
  }

  /**
   *  Sets the current Annotation.
   */
  public void setAnnotation(Object source, Annotation a) {
    // Set the current Annotation before firing the event
    m_annCurr = a;
    notifyListeners(source, SET | ANNOTATION, new Object[] { a });
  }

  /**
   *  Sets an Attribute's value.
   */
  public void setAttribute(String szName, Object oValue) {
    AttributeDesc ad = m_annCurr.getDescriptor().getAttributeDesc(szName);
    if (oValue instanceof String) {
      try {
        // A String is converted according to the attribute's descriptor. Values of other types are
        // stored unchanged.
        oValue = Attribute.valueOf(ad, oValue.toString());
      }
      catch (Exception e) {
        // After the error is reported, the attribute's old value is stored again below.
        String szTemp = "Setting of the attribute "+szName+" failed";
        AnnotatorException ae = new AnnotatorException(szTemp, e);
        errorOccured(m_annCurr, ae);
        oValue = m_annCurr.getAttribute(szName);
      }
    }

    // Alters the Attribute value
    m_annCurr.setAttribute(szName, oValue);
    alterAnnotation(this, m_annCurr);

    // Also notify the listeners that this Attribute has been set
    notifyListeners(this, SET | ATTRIBUTE, new Object[] { szName });
  }

  /**
   *  Syncs the preferences backup.
   */
  public void setBackupPrefs() {
    try {

      // Synchronizes the Preferences backup
      m_prefsBackup = (Preferences) Preferences.getPrefs().clone();
    }
    catch (CloneNotSupportedException cnse) {
      // On failure the previous backup stays in place.
      errorOccured(m_annCurr, cnse);
    }
  }

  /**
   *  Sets the local clipboard.
   */
  public void setClipboard(String szClipboard) {
    m_szClipboard = szClipboard;
  }

  /**
   *  Sets a clipboard owner.
   */
  public void setClipboardOwner(Object oClipboardOwner) {
    m_oClipboardOwner = oClipboardOwner;

  }

  /** Sets the current dialog result. */
  public void setDialogResult(Object dialogResult) {
    m_oDialogResult = dialogResult;
  }

  /**
   *  Sets the state of a dedicayed filed.
   * The action stays enabled while any source enables it.
   */
  public void setEnabled(Object source, int field, boolean bState) {
    Boolean bSetField = new Boolean(bState);
    Hashtable htContainer = null;

    switch (field) {
      case CUT:
        htContainer = m_htCutEnabler;
        break;
      case COPY:
        htContainer = m_htCopyEnabler;
        break;
      case PASTE:
        htContainer = m_htPasteEnabler;
        break;
    }

    // Each source's latest state is kept per action, so the action stays enabled while any source
    // still enables it. If none does, the loop ends on a false entry, and that entry is sent. The
    // put just above means the table is never empty here.
    if (htContainer != null) {
      htContainer.put(source, bSetField);
      Enumeration eFields = htContainer.elements();
      while (eFields.hasMoreElements()) {
        bSetField = (Boolean)eFields.nextElement();
        if (bSetField.booleanValue() == true)
          break;
      }
      // The event id is the field code with bit 0x800000 set; for example, 256 gives 0x800100.
      notifyListeners(source, field | ENABLE, new Object[] { bSetField });
      return;
    }

    // Codes other than 128, 256 and 512 are not tracked per source, so the caller's state is
    // forwarded as is.
    notifyListeners(source, field | ENABLE, new Object[] { new Boolean(bState) });
  }

  /**
   * Sets a new MIME map on the input Annotation Handler
   */
  public void setMimeMap (MimeMap map)
  {
    m_annHandler.setMimeMap(map);
  }

  /**
   *  Sets the default OFM file.
   */
  public void setOFMFile(Object source, String szFileName)  {
    m_aflOFM.setDefaultFile(szFileName);
  }

  /**
   *  flag for using a window when uploading the parsing result.
   */
  public void setUseWindow(boolean b) {
    m_bUseWindow = b;
  }

  /**
   *  Show/hide a GUI Component.
   */
  public void showComponent(Object source, String szViewName, boolean bShow) {
    notifyListeners(source, SHOW | COMPONENT, new Object[] { szViewName, new Boolean(bShow) });
  }

  /**
   *  Shows a specified dialog.
   */
  public void showDialog(Object source, String szDialogName) {
    notifyListeners(source, SHOW | DIALOG, new Object[] { szDialogName });
  }

  /**
   *  Shows a specified dialog relative to a parent component.
   */
  public void showDialog(Object source, String szDialogName, Component cParent) {
    notifyListeners(source, SHOW | DIALOG, new Object[] { szDialogName, cParent });
  }

  /**
   *  Shows a specified progress activity.
   */
  public void showProgress(Object source, AnnTaskMonitor aProgress) {
    notifyListeners(source, SHOW | PROGRESS, new Object[] { aProgress });
  }

  /**
   * Test and set the close canceled flag
   */
  public boolean testAndSetCloseCanceled() {
    // Reading the flag clears it, so each canceled close is reported exactly once.
    boolean oReturn = m_bCloseCanceled;
    if (m_bCloseCanceled) {
      m_bCloseCanceled = false;
    }
    return oReturn;
  }

  /**
   * Tests Connection.
   */
   public void testConnection (Object source) {

    JDBCAdapter adapter = new JDBCAdapter();
    try {
        // The connection is opened and closed at once, only to show it can be made. Failures go to
        // Status, not to listeners.
        adapter.initConnection();
        adapter.closeConnection();
        m_stCurr.Report(Status.OUTPUT_MODE_VERBOSE, "Database Connection is OK");

    } catch (Exception e) {
      m_stCurr.ReportError(Status.ERR_LEVEL_ERROR, e);
    }
  }

  /**
   *  Flips the SampleViewer state.
   */
  public void toggleSampleViewerState() {
    m_bSampleViewerShown = !m_bSampleViewerShown;
  }

  /**
   *  The Upload right of the current Annotation.
   */
  public void uploadMedia(Object source) {
    // Use the default OFM file
    uploadMedia(source, m_aflOFM.getDefaultFile());
  }

  /**
   *  The Upload right of the current Annotation.
   */
  public void uploadMedia(Object source, String szFileName) {

    // A null name ends the upload silently and leaves the default OFM file unchanged.
    if (szFileName == null)
      return;

    // The chosen file becomes the default used by uploadMedia(Object).
    m_aflOFM.setDefaultFile(szFileName);
    Status.Verbose("Uploading into DB using sql template <"+szFileName+">");
    uploadMedia(source, new OrdFileMapping(szFileName));
  }

  /**
   *  The Upload right of the current Annotation.
   */
  public void uploadMedia(Object source, OrdMapping fileMapping) {
    // Uploads m_annCurr itself; getAnnToUpload is not consulted on this path.
    newStatus(source, "Uploading of <"+m_annCurr.getName()+"> ...");

    AnnTaskMonitor progress = m_annHandler.insertMedia(m_annCurr, fileMapping, this);
    showProgress(source, progress);
  }

  /**
   *  Reports a warning from the Annotator engine.
   */
  public void warningOccured (Annotation a, Exception e)
  {
    // Reported at level 0, where errorOccured uses level 1. No listener is notified and the
    // current annotation is left untouched.
    m_stCurr.ReportError(Status.ERR_LEVEL_WARNING, e);
  }
}

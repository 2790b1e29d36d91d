package oracle.ord.media.annotator.handlers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Random;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.annotations.AnnotationException;
import oracle.ord.media.annotator.descriptors.AnnotationDesc;
import oracle.ord.media.annotator.descriptors.DescriptorException;
import oracle.ord.media.annotator.handlers.annotation.AnnXMLHandler;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.handlers.db.JDBCAdapter;
import oracle.ord.media.annotator.handlers.db.OrdMapping;
import oracle.ord.media.annotator.handlers.db.PLSQLPreprocessor;
import oracle.ord.media.annotator.handlers.utils.MimeMap;
import oracle.ord.media.annotator.handlers.utils.URLHelper;
import oracle.ord.media.annotator.listeners.AnnListener;
import oracle.ord.media.annotator.players.DefaultPlayer;
import oracle.ord.media.annotator.players.Player;
import oracle.ord.media.annotator.players.PlayerException;
import oracle.ord.media.annotator.urlProtocols.ExtendedURLStreamHdlrFactory;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;

/**
 * Feature:
 *  This class is the base class for the interfacing to the
 *  java and XML interfaces to Oracle Upload Tool.
 */
public class AnnotationHandler  {

  // Specify the mode of execution for methods of AnnotatorHandler
  // supported methods are Synchronous Processing and
  // Asynchronous Processing
  public final static int OP_MODE_SYNCH  = 0;
  public final static int OP_MODE_ASYNCH = 1;

  private Status m_sStatus;
  private int m_iOpMode;
  private MimeMap m_mimeMap;
  private PLSQLPreprocessor m_maSQLProc;
  private AnnotationFactory m_annFactory;
  private AnnXMLHandler m_annXML;

  static {
    // register ExtendedURLStreamHdlrFactory with URL when
    // the CDURL system property is set to "enable"

    String szCDURL = System.getProperty("CDURL");
    // URL.setURLStreamHandlerFactory may be called once per JVM, so this runs in the static block
    // at class load rather than per handler.
    if ((szCDURL != null) && (szCDURL.equals("enable")))
      URL.setURLStreamHandlerFactory(new ExtendedURLStreamHdlrFactory());
  }

  /**
   * Constructor:
   *  This constructor calls init in asynchronous mode
   *  to build the base structures necessary.
   *
   * @exception AnnotationHandlerException with either a nested
   *                                        exception or a detailed descriptor
   *                                        exception
   */
  public AnnotationHandler() throws AnnotationHandlerException {
    // With no mode given the handler runs asynchronously, so the task methods return a monitor
    // instead of null.
    this.init(AnnotationHandler.OP_MODE_ASYNCH);
  }

  /**
   * Constructor:
   *  This constructor builds the handler in the given operation mode,
   *  OP_MODE_SYNCH or OP_MODE_ASYNCH. In asynchronous mode callers
   *  must register for the notification of annotation/extraction/insertion
   *  processing, and may query the returned monitor for status.
   *
   * @exception AnnotationHandlerException with either a nested
   *                                        exception or a detailed descriptor
   *                                        exception
   */
  public AnnotationHandler(int iOpMode) throws AnnotationHandlerException {
    this.init(iOpMode);
  }

  /**
   * buildPLSQL():
   *  this function access the ordMapping implementation to
   *  generate the PL-SQL statement
   *
   * @param sListener AnnListener which will be informed
   *                  when the upload has about finished
   * @param sAnnotation Annotation over which the upload will process
   */
  private String buildPLSQL(AnnListener sListener, Annotation sAnnotation,
      OrdMapping sMapping) throws IOException {

    return sMapping.generateStatement(sAnnotation);
  }

  /**
   * createAnnotationByName: Create an annotation Object.
   * @param sName String
   * @return Annotation
   */
  public Annotation createAnnotationByName(String sName) throws AnnotatorException {
  try {
    return m_annFactory.createAnnotationByName(sName);
  }
  catch (AnnotationFactoryException e) {
    throw new AnnotationHandlerException(
                                 "Annotation Creation By Name Failed",e);
  }
  }

  /**
   * dumpJDBCStatement: Dump the jdbc statement to file and message the user
   * @param sListener AnnListener which will be informed
   *                  when the upload has about finished
   * @param sAnnotation Annotation over which the upload will process
   */
  private void dumpJDBCStatement(AnnListener sListener,
                                 Annotation sAnnotation) {
    try {
      File fDir = new File(System.getProperty("user.dir"));
      Random rndm= new Random();
      int        nRandomSuffix   = rndm.nextInt();

      // A random suffix keeps earlier dumps in the working directory from being overwritten; a
      // negative value just adds a minus sign to the name.
      File             fCurFile = new File(fDir, "AnnJDBCStatement"+nRandomSuffix+".sql");

      m_sStatus.Report((short) 0,
                       "Dumping JDBC Statement to " + fCurFile);
      FileOutputStream out = new FileOutputStream(fCurFile);

      out.write((m_maSQLProc.GetJDBCStatement()).getBytes());

      out.close();
    }
    catch (Exception e) {
      // Dump failures are reported to the listener and never thrown, so the caller's original
      // exception still propagates.
      sListener.errorOccured(sAnnotation,
                             new AnnotationHandlerException(
                                      "Dumping JDBC to file failed.", e));

    }
  }

  /**
   * executePLSQL:
   *  This function is responsible of executing the PL-SQL statement generated
   *  from the buildPLSQL function.
   *
   * @param sListener AnnListener which will be informed
   *                  when the upload has about finished
   * @param sAnnotation Annotation over which the upload will process
   */
  private JDBCAdapter executePLSQL(AnnListener sListener,
                          Annotation sAnnotation, AnnTaskManager sAnnTskMngr,
                          Connection con) throws Exception {
    JDBCAdapter sAdapter = new JDBCAdapter();
    // A null connection makes the adapter open its own; a supplied one is used as given.
    if (con == null) {
      sAdapter = new JDBCAdapter();
    } else {
      sAdapter = new JDBCAdapter(con);
    }
    sAdapter.initConnection();
    // The task manager is passed down so the adapter can advance progress while the statement
    // runs.
    sAdapter.executeStatement(m_maSQLProc.GetJDBCStatement(),
                              m_maSQLProc.getUploadDirectives(),
                              sAnnTskMngr);
    return sAdapter;
  }

  /**
   * exportToXML: Exports an annotation Object to XML.
   * @param out Writer, Annotation
   */
  public void exportToXML(Writer out, Annotation ann) {
    m_sStatus.Report((short) 0, "Exporting Annotation to XML document...");
    m_annXML.exportToXML(out, ann);
    m_sStatus.Report((short) 0,"Exporting Annotation to XML document... Done \n");
  }

  /**
   * extractMedia: Extracts the samples of the annotations document
   * @param sAnnotation   A root Annotation Object
   * @param sAnnListener  Listener object
   */
  public AnnTaskMonitor extractMedia(Annotation sAnnotation,
                                  AnnListener sAnnListener) {
    AnnTaskManager  sAnnTskMngr = new AnnTaskManager();
    ExtractHandler  sExtractHandler = new ExtractHandler(this,
                      sAnnotation, sAnnListener, sAnnTskMngr);
    // In asynchronous mode the work runs on a new thread and the monitor is the only way to follow
    // it; results arrive through the listener.
    if (m_iOpMode == OP_MODE_ASYNCH) {
      // start the Extraction thread
      Thread sUploadThread = new Thread(sExtractHandler,"Extract");
      sUploadThread.start();
      return new AnnTaskMonitor(sAnnTskMngr);
    }

      // Synchronous Processing Mode
      sExtractHandler.run();

    // In synchronous mode the work has already finished and been reported to the listener when
    // this returns, so no monitor is given.
    return null;
  }

  /**
   * getAnnotationNames: Returns a list of Annotation names supported.
   */
  public Enumeration getAnnotationNames() throws AnnotatorException {
    try {
      return m_annFactory.getAnnotationNames();
    }
    catch (DescriptorException e) {
      throw new AnnotationHandlerException(
                                 "getAnnotationNames Failed",e);
    }
  }

  public MimeMap getMimeMap() {
    return m_mimeMap;
  }

  /**
   * getParserNames: Returns a list of parser names supported.
   */
  public Enumeration getParserNames() throws AnnotatorException {
    try {
      return m_annFactory.getParserNames();
    }
    catch (DescriptorException e) {
      throw new AnnotationHandlerException(
                                 "getAnnotationNames Failed",e);
    }
  }

  public final String getRelVersion() {
    return("8.2.0.0.0");
  }

  /**
   * importFromXML: Imports an annotation Object from XML.
   * @param in Reader
   * @return Annotation
   */
  public Annotation importFromXML(Reader in)
                               throws AnnotationException, AnnotationFactoryException {
    Annotation ann;

    m_sStatus.Report((short) 0, "Importing Annotation from XML document...");
    ann = m_annXML.importFromXML(in, m_annFactory);
    m_sStatus.Report((short) 0,"Importing Annotation from XML document... Done \n");
    return ann;
  }

  /**
   * init():
   *  Sets the operation mode and creates the status, SQL preprocessor,
   *  mime map, annotation factory and XML handler.
   *
   * @exception AnnotationHandlerException with either a nested
   *                                        exception or a detailed descriptor
   *                                        exception
   */
  private void init(int iOpMode) throws AnnotationHandlerException {

    try {
      // Get Preferences
      Preferences.initPreferences();

      m_iOpMode = iOpMode;

      m_sStatus  = Status.getStatus();

      m_maSQLProc = new PLSQLPreprocessor(this);

      m_mimeMap = new MimeMap();
      m_annFactory = new AnnotationFactory(m_mimeMap);

      // xml handler
      m_annXML = new AnnXMLHandler();
    } catch (Exception e) {
      throw new AnnotationHandlerException(
        "AnnotationHandle failed to initialize", e);
    }
  }

  /**
   * A call to insertMedia uploads the annotation document to the database.
   *
   * @param sAnnotation Annotation document to be uploaded
   * @param sListener   Listener object
   */
  public AnnTaskMonitor insertMedia(Annotation sAnnotation,
                                    OrdMapping sMapping,
                                    AnnListener sListener) {
    return insertMedia(sAnnotation, sMapping, sListener, null);
  }

  /**
   * A call to insertMedia uploads the annotation document to the database,
   * using the given connection when it is not null.
   *
   * @param sAnnotation Annotation document to be uploaded
   * @param sListener   Listener object
   */
  public AnnTaskMonitor insertMedia(Annotation sAnnotation,
                                    OrdMapping sMapping,
                                    AnnListener sListener,
                                    Connection conn) {
    AnnTaskManager sAnnTskMngr = new AnnTaskManager();

    // Support Upload Root from settings and/or options
    String szUploadAnnRoot = Preferences.getPrefs().getProperty(
                                   PreferenceConstants.SZ_UPLOAD_ROOT_ANN);
    // Walk up to the top of the annotation tree
    Annotation ann = sAnnotation;
    // An unset upload-root preference (getProperty returns null) is treated as not enabled.
    if ("true".equalsIgnoreCase(szUploadAnnRoot)) {
      // When enabled, the whole tree from its root is uploaded, not only the annotation passed in.
      while (ann.getParent() != null) {
        ann = ann.getParent();
      }
    }

    InsertHandler sInsertHandler = new InsertHandler(this,
                         ann, sMapping, sListener, sAnnTskMngr, conn);
    if (m_iOpMode == OP_MODE_ASYNCH) {
      Thread sUploadThread = new Thread(sInsertHandler,"Insert");
    // start the Insert thread
    sUploadThread.start();
    return new AnnTaskMonitor(sAnnTskMngr);
    }

    // Synchronous Processing Mode
    sInsertHandler.run();
    // Null here means the insert already ran on the caller's thread and its outcome went to the
    // listener.
    return null;
  }


  /**
   * Check to see if the annotation and/or its sub-annotation's
   * are extractable.
   * @param ann The annotation to check for extract ability.
   * @return true if the annotation and/or its sub-annotation's
   * are extractable otherwise false.
   */
  public boolean isExtractable(Annotation ann) {
    Enumeration enumAnns;

    // -- The parser supports extraction? If so return success.
    if (ann.getParser() != null && ann.getParser().isExtractable(ann)) {
      return true;
    } else {
      // -- Otherwise check to see if the sub-annotation's
      // support extraction.
      enumAnns = ann.getSubAnnotations();
      while (enumAnns.hasMoreElements()) {
        if (isExtractable((Annotation)enumAnns.nextElement())) {
          return true;
        }
      }
    }
    // -- No parser/sub-annotation supports extraction return false.
    return false;
  }

  /**
   * Check to see if the annotation is playable.
   * @param ann the Annotation to check
   * @return true if the annotation is playable otherwise false.
   */
  public boolean isPlayable(Annotation ann) {
    AnnotationDesc annDsc = ann.getDescriptor();

    // -- No url to the media
    if (annDsc.getAttributeDesc("MEDIA_SOURCE_URL") == null) {
      return false;
    }
    // -- No mime type specified
    if (annDsc.getAttributeDesc("MEDIA_SOURCE_MIME_TYPE") == null) {
      return false;
    }
    // -- Check to see that a url has been found. If not return false;
    String szUrl = (String) ann.getAttribute("MEDIA_SOURCE_URL");
    if (szUrl == null) {
      return false;
    }
    // -- No mime type specified ... try to determine the Mime Type
    // of the resource.
    if ((String) ann.getAttribute("MEDIA_SOURCE_MIME_TYPE") == null) {
      try {
        URL url = new URL(szUrl);
        String szMimeType = (new URLHelper(url)).getMimeType();
        if (szMimeType != null) {
          // The looked-up type is stored on the annotation even when it turns out unknown or
          // blank, and playMedia relies on this write.
          ann.setAttribute("MEDIA_SOURCE_MIME_TYPE", szMimeType);
          return !(szMimeType.equals("content/unknown") ||
                   szMimeType.trim().equals(""));
        } else {
          return false;
        }
      } catch (Exception e) {
        // Any malformed URL or lookup failure counts as not playable instead of propagating.
        return false;
      }
    }
    return true;
  }

  /**
   * parseMedia:
   *  This function parses an InputStream of Specified MimeType
   *  and returns the Annotation Document associated.
   *  This parse function DOES NOT upload or store any samples.
   *
   * @pre @param in ShouldBeNotNull
   * @pre @param szMimeType ShouldBeAValidMimeTypeRegisteredInMimeMap
   * @pre @param Listener ShouldBeNotNull
   */
  public AnnTaskMonitor parseMedia(InputStream in, String szMimeType,
                                   AnnListener sListener) {
    return parseMedia(in, szMimeType, sListener,
        MADataInputStream.getDefaultEncoding());
  }

  /**
   * parseMedia:
   *  This function parses an InputStream of Specified MimeType
   *  and returns the Annotation Document associated.
   *  This parse function DOES NOT upload or store any samples.
   *
   * @pre @param in ShouldBeNotNull
   * @pre @param szMimeType ShouldBeAValidMimeTypeRegisteredInMimeMap
   * @pre @param Listener ShouldBeNotNull
   */
  public AnnTaskMonitor parseMedia(InputStream in, String szMimeType,
                                   AnnListener sListener, String szCharEncoding) {
    AnnTaskManager  sAnnTskMngr = new AnnTaskManager();
    ParseHandler    sParseHandler = new ParseHandler(this,
                      in, szMimeType, szCharEncoding, sListener, sAnnTskMngr);
    if (m_iOpMode == OP_MODE_ASYNCH) {
      // start the Parse thread
      Thread sParseThread = new Thread(sParseHandler,"Parse");
      sParseThread.start();
      return new AnnTaskMonitor(sAnnTskMngr);
    }

    // Synchronous Processing Mode
    sParseHandler.run();

    return null;
  }

  /**
   * parseMedia:
   *  This function parses the media at the given URL
   *  and returns the Annotation Document associated.
   *  This parse function DOES NOT upload or store any samples.
   *
   * @pre @param szUrl ShouldBeNotNull
   * @pre @param Listener ShouldBeNotNull
   */
  public AnnTaskMonitor parseMedia(String szUrl, AnnListener sListener) {
    return parseMedia(szUrl, sListener, MADataInputStream.getDefaultEncoding());
  }

  /**
   * parseMedia:
   *  This function parses the media at the given URL
   *  and returns the Annotation Document associated.
   *  This parse function DOES NOT upload or store any samples.
   *
   * @pre @param szUrl ShouldBeNotNull
   * @pre @param Listener ShouldBeNotNull
   */
  public AnnTaskMonitor parseMedia(String szUrl, AnnListener sListener, String szCharEncoding) {
    AnnTaskManager  sAnnTskMngr = new AnnTaskManager();
    ParseHandler    sParseHandler = new ParseHandler(this,
                      szUrl, szCharEncoding, sListener, sAnnTskMngr);
    if (m_iOpMode == OP_MODE_ASYNCH) {
      // start the Parse thread
      Thread sParseThread = new Thread(sParseHandler,"Parse");
      sParseThread.start();
      return new AnnTaskMonitor(sAnnTskMngr);
    }

    // Synchronous Processing Mode
    sParseHandler.run();

    return null;
  }

  /**
   * playMedia:
   *  This function looks up the player for the media's mime type
   *  in the Mime Map and lets it play the media.
   *
   * @param ann
   * @param annListener
   */
  public void playMedia(Annotation ann, AnnListener annListener) {
    String szExceptionMsg = null;
    String szMimeType, szPlayer;
    Player  oPlayer;

    // -- Check to see if this annotation is playable. If not return error.
    if (!isPlayable(ann)) {
      szExceptionMsg = "No mime type found in annotation" +
                                  ":Unable to find associated player";
      annListener.warningOccured(ann, new AnnotationHandlerException(szExceptionMsg));
      return;
    }

    // -- isPlayable may have filled in the mime type
    szMimeType = (String) ann.getAttribute("MEDIA_SOURCE_MIME_TYPE");

    // Reads the type again because isPlayable may have just set it.
    szPlayer = m_mimeMap.getPlayerName(szMimeType);
    if (szPlayer == null) {
      szExceptionMsg = "No player specified for mimetype <" + szMimeType +
                       ">. " + "Please edit the appropriate configuration file.";
      annListener.warningOccured(ann, new AnnotationHandlerException(szExceptionMsg));
    } else {
      oPlayer = new DefaultPlayer(szPlayer);
      try {
        oPlayer.play(ann);
      } catch (PlayerException e) {
        annListener.errorOccured(ann, new AnnotationHandlerException(
                                 "Player failed in trying to play media", e));
      }
    }
  }

  /**
   * preprocessJDBC():
   *  This function is responsible of pre-processing the generated statement
   *  from the controlfile say macros and such.
   *
   * @param sListener AnnListener which will be informed
   *                  when the upload has about finished
   * @param sAnnotation Annotation over which the upload will process
   */
  private void preprocessJDBC(AnnListener sListener, Annotation sAnnotation,
      String cfLocal) throws Exception {

    // The generated statement is given to the preprocessor as a reader so macros can be expanded
    // in the same way as a control file.
    StringReader     inf = new StringReader(cfLocal);


    // Now we process the statement
    m_sStatus.Report((short) 0,"Attempting to pre-process sql file");
    m_maSQLProc.Preprocess(sAnnotation, inf);
  }

  /**
   * runExtract: Call extractSamples and notify listeners.
   * @param sAnnotation   A root Annotation Object
   * @param sAnnListener  Listener object
   */
  private void runExtract(Annotation sAnnotation,
                          AnnListener sAnnListener,
                          AnnTaskManager sAnnTskMngr)
  {
    String szExceptionMsg;

    m_sStatus.Report((short) 0,
      "Extracting samples for annotation <" +
       sAnnotation.getDescriptor().getProperty("Name") + ">...");

    // Yields before the long call so the thread that started this one can get the monitor and
    // begin polling.
    Thread.yield();

    try {
      sAnnotation.extractSamples(sAnnTskMngr);
    } catch (Exception e) {
      szExceptionMsg = "Extract Failed for " + sAnnotation.getName();
      sAnnListener.errorOccured(sAnnotation, new AnnotationHandlerException(szExceptionMsg, e));
      // On failure only errorOccured is called; extractionPerformed is skipped, and done() is
      // never called here, so the monitor never reports completion.
      return;
    }

    m_sStatus.Report((short) 0,
      "Extracting samples for annotation <" +
       sAnnotation.getDescriptor().getProperty("Name") + ">... Done \n");

    sAnnListener.extractionPerformed(sAnnotation);
  }

  /**
   * runInsert(): call InsertHandler and notify listeners.
   *
   * @param sAnnotation Annotation document to be uploaded
   * @param sMapping An ordMapping implementation
   * @param sListener Listener object
   * @param AnnTaskManager object
   */
  private void runInsert(Annotation sAnnotation, OrdMapping sMapping,
                         AnnListener sListener, AnnTaskManager sAnnTskMngr,
                         Connection conn) {

    JDBCAdapter sAdapter = null;

    m_sStatus.Report((short) 0,
      "Uploading annotation <" + sAnnotation.getDescriptor().getProperty("Name")
       + "> to Oracle...");

    // Progress runs on a fixed 0 to 100 scale: 0 generate, 20 preprocess, 40 execute, 100 finished
    // or failed.
    sAnnTskMngr.setTask(0, 100);

    try {
      String plsqlstr;

      sAnnTskMngr.setTaskCurrent(0, "Generating PL/SQL statement...");
      // Generate the plsql statement
      plsqlstr = buildPLSQL(sListener, sAnnotation, sMapping);

      // Preprocess the pl/sql statement
      sAnnTskMngr.setTaskCurrent(20, "Preprocessing PL/SQL statement...");
      preprocessJDBC(sListener, sAnnotation, plsqlstr);

      try {
        // execute the pl/sql statement
        sAnnTskMngr.setTaskCurrent(40, "Executing PL/SQL statement...");
        // The nested try is there only to dump the statement on execution failure and rethrow, so
        // generation and preprocessing errors produce no dump.
        sAdapter = executePLSQL(sListener, sAnnotation, sAnnTskMngr, conn);
      } catch (Exception ex) {
        // dump the statement to a file so that it can be run manually
        dumpJDBCStatement(sListener, sAnnotation);
        throw ex;
      }

      sAnnTskMngr.setTaskCurrent(100, "Oracle ORDBMS insertion completed.");
      // done() is called on both success and failure, so isDone() turns true either way; the
      // listener shows which.
      sAnnTskMngr.done();
      m_sStatus.Report((short) 0,
        "Uploading annotation <" + sAnnotation.getName() + "> to Oracle... Done \n");

      // notify the listener
      sListener.insertionPerformed(sAnnotation, sAdapter.getConnection());
    } catch (Exception e) {
      // Reaching this point includes a listener throwing from insertionPerformed, which then also
      // reports errorOccured after done().
      sAnnTskMngr.setTaskCurrent(100, "Oracle ORDBMS insertion failed.");
      sAnnTskMngr.done();
      sListener.errorOccured(sAnnotation,
            new AnnotationHandlerException("Oracle ORDBMS insertion failed.", e));
      return;
    }

    // Output mode 2 also dumps the statement after a successful insert; on failure the early
    // return skips this.
    if (m_sStatus.GetOutputMode() == 2) { // this output mode also dumps the jdbc statement to file
      dumpJDBCStatement(sListener, sAnnotation);
    }
  }

  /**
   * runParse: Call createAnnotation and notify listeners.
   * @param in InputStream
   * @param szMimeType String
   * @param sAnnListener  Listener object
   */
  private void runParse(InputStream in, String szMimeType,
                        String szCharEncoding, AnnListener sAnnListener,
                        AnnTaskManager sAnnTskMngr) {
    String szExceptionMsg;
    String szMessage;
    Annotation ann = null;

    szMessage = "InputStream of mimetype " + szMimeType;

    m_sStatus.Report((short) 0,
      "Parsing of <" + szMessage + "> ...");

    Thread.yield();

    try {
      ann = m_annFactory.createAnnotation(in, szMimeType,
            sAnnTskMngr, szCharEncoding);
    }
    catch (Exception e) {
      szExceptionMsg = "Parse Failed with " + szMessage;
      // ann is still null here because createAnnotation threw, so listeners get a null annotation
      // with the error.
      sAnnListener.errorOccured(ann, new AnnotationHandlerException(szExceptionMsg, e));
      return;
    }

    m_sStatus.Report((short) 0,
      "Parsing of <" + szMessage + ">... Done \n");

    // As with extraction, this path never calls done(), so the monitor only reports progress the
    // factory sets.
    sAnnListener.parsePerformed(ann);
  }

  /**
   * runParse: Call createAnnotation and notify listeners.
   * @param szUrl String
   * @param sAnnListener  Listener object
   */
  private void runParse(String szUrl,
                        String szCharEncoding,
                        AnnListener sAnnListener,
                        AnnTaskManager sAnnTskMngr) {
    String szExceptionMsg;
    Annotation ann = null;

    m_sStatus.Report((short) 0,
      "Parsing of <" + szUrl + "> ...");

    Thread.yield();

    try {
      ann = m_annFactory.createAnnotation(szUrl, sAnnTskMngr, szCharEncoding);
    }
    catch (Exception e) {
      szExceptionMsg = "Parse Failed with " + szUrl;
      sAnnListener.errorOccured(ann, new AnnotationHandlerException(szExceptionMsg, e));
      return;
    }

    m_sStatus.Report((short) 0,
      "Parsing of <" + szUrl + ">... Done \n");

    sAnnListener.parsePerformed(ann);
  }

  /**
   * setMimeMap: Allows for setting of a custom mime map.
   * @param mm MimeMap
   */
  public void setMimeMap(MimeMap mm) {
    m_mimeMap = mm;
  }

  // Runs an insertion, either on its own thread or synchronously
  private class InsertHandler implements Runnable
    {
      AnnotationHandler m_annHdlr       = null;
      AnnListener       m_annListener   = null;
      Annotation        m_ann           = null;
      AnnTaskManager    m_annTskMngr    = null;
      OrdMapping        m_om            = null;
      Connection        m_conn          = null;

      public InsertHandler(AnnotationHandler annHdlr,
                           Annotation ann, OrdMapping om,
                           AnnListener annListener,
                           AnnTaskManager annMonitor,
                           Connection conn)
      {
        m_annHdlr     = annHdlr;
        m_ann         = ann;
        m_om          = om;
        m_annListener = annListener;
        m_annTskMngr  = annMonitor;
        m_conn        = conn;
      }

      /**
       * run() only delegates, so the same code path serves both the thread and the synchronous
       * call.
       */
      public void run()
    {
        m_annHdlr.runInsert(m_ann, m_om, m_annListener, m_annTskMngr, m_conn);
    }
    }

  // Runs an extraction, either on its own thread or synchronously
  private class ExtractHandler implements Runnable
    {
      AnnotationHandler m_annHdlr       = null;
      AnnListener       m_annListener   = null;
      Annotation        m_ann           = null;
      AnnTaskManager    m_annTskMngr    = null;
      public ExtractHandler(AnnotationHandler annHdlr,
                            Annotation annParsingRoot,
                            AnnListener annListener,
                            AnnTaskManager annMonitor)
      {
        m_annHdlr       = annHdlr;
        m_ann           = annParsingRoot;
        m_annListener   = annListener;
        m_annTskMngr    = annMonitor;
      }

      public void run()
    {
        m_annHdlr.runExtract(m_ann, m_annListener, m_annTskMngr);
    }
    }

  // Runs a parse, either on its own thread or synchronously
  private class ParseHandler implements Runnable
    {
      AnnotationHandler m_annHdlr       = null;
      AnnListener       m_annListener   = null;
      String            m_szUrl         = null;
      InputStream       m_is            = null;
      String            m_szMimeType    = null;
      AnnTaskManager    m_annTskMngr    = null;
      String            m_szCharEncoding   = null;

      public ParseHandler(AnnotationHandler annHdlr,
                          InputStream is,
                          String szMimeType,
                          String szCharEncoding,
                          AnnListener annListener,
                          AnnTaskManager annMonitor)
      {
        m_annHdlr       = annHdlr;
        // A null URL is what run() uses to choose the stream form of runParse.
        m_szUrl         = null;
        m_is            = is;
        m_szMimeType    = szMimeType;
        m_szCharEncoding   = szCharEncoding;
        m_annListener   = annListener;
        m_annTskMngr    = annMonitor;
      }

      public ParseHandler(AnnotationHandler annHdlr,
                          String szUrl,
                          String szCharEncoding,
                          AnnListener annListener,
                          AnnTaskManager annMonitor)
      {
        m_annHdlr       = annHdlr;
        m_szUrl         = szUrl;
        m_szCharEncoding   = szCharEncoding;
        m_annListener   = annListener;
        m_annTskMngr    = annMonitor;
      }

      public void run()
    {
        // The URL constructor leaves the stream and mime type null, so this test picks exactly one
        // runParse form.
        if (m_szUrl != null) {
          m_annHdlr.runParse(m_szUrl, m_szCharEncoding, m_annListener, m_annTskMngr);
        } else {
      m_annHdlr.runParse(m_is, m_szMimeType, m_szCharEncoding, m_annListener, m_annTskMngr);
    }
    }
    }
}

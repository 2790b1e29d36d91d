/*
 * Builds and runs the main window of the annotation tool: a frame with toolbars on top, an
 * annotation tree beside a tabbed attributes and samples view, a console below, and a status bar.
 * Every part is handed the shared model, and init registers them all as model listeners, so user
 * actions travel as events through the model and come back to notify. notify decodes each event id
 * and opens dialogs, saves files, writes console text, shows or hides panels, or quits. main sets
 * the look and feel, builds and initialises the model, then the frame, calls init, optionally
 * opens a source from the command line and shows the window. Dialog outcomes go back to the model
 * through setDialogResult, and close reads them to decide whether to stop.
 */
package oracle.ord.media.annotator.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.gui.dbwizard.AnnotatorDBWizard;
import oracle.ord.media.annotator.gui.dialogs.AnnotatorDialogFactory;
import oracle.ord.media.annotator.gui.dialogs.AnnotatorDialogFactoryConstants;
import oracle.ord.media.annotator.gui.help.AnnotatorHelp;
import oracle.ord.media.annotator.gui.prefs.AnnotatorPrefs;
import oracle.ord.media.annotator.gui.utils.AnnotatorFileList;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIConstants;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelEvent;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelListener;
import oracle.ord.media.annotator.gui.utils.BrowserLauncher;
import oracle.ord.media.annotator.gui.utils.TextClipboardOwner;
import oracle.ord.media.annotator.gui.utils.XMLFileFilter;
import oracle.ord.media.annotator.utils.Status;

import quicktime.QTSession;

/**
 * This is the top level front end to the Annotation Tool. Linked to the model
 * <code>AnnotatorGUIModel</code> object on event changes.
 *
 * @see AnnotatorGUIModel
 */
public class AnnotatorGUI extends JFrame
   implements AnnotatorGUIModelListener,
              TextClipboardOwner,
              WindowConstants,
              AnnotatorGUIConstants,
              AnnotatorDialogFactoryConstants
{
    // Application information.
    public static final String PRODUCT_NAME = "Oracle interMedia Annotator";
    /**
     * Shown after the product name in the About dialog's first label.
     */
    public static final String PRODUCT_VERSION = "9.0.1.0.0 Edition";

    private AnnotatorAnnotationBar m_tbAnnotation;
    private AnnotatorSampleViewer  m_maSampViewer;
    private AnnotatorStandardBar   m_tbStandard;
    private AnnotatorOracleBar     m_tbOracle;
    private AnnotatorStatusBar     m_maStatusBar;
    private AnnotatorAttrTable     m_maAttrTable;
    private AnnotatorAnnTree       m_maAnnTree;
    private AnnotatorMenuBar       m_maMenuBar;
    private AnnotatorPrefs         m_maPrefs;
    private AnnotatorDBWizard      m_maDBWizard;
    private AnnotatorHelp          m_maHelp;
    private JSplitPane             m_sppMain;
    private JSplitPane             m_sppTop;
    private JTabbedPane            m_tbpOutput;
    private JTabbedPane            m_tpTable;
    private JPanel                 m_tbPanel;
    private JTextArea              m_taConsoleOut;
    private JScrollPane            m_taScrollPane;
    private JPanel                 m_jpUploadTemplate;
    private JComboBox              m_jcUploadTemplates;
    private JButton                m_jbUploadTemplates;
    private JDialog                m_jdAbout;
    private AnnotatorDialogFactory m_annDialogFactory;
    /**
     * The shared model; every component built here receives it, and requests such as opening,
     * saving or closing go through it rather than directly between components.
     */
    private AnnotatorGUIModel      m_model;
    /**
     * m_jd, m_jop and m_bExpanded belong to the error dialog: showErrorDialog sets them anew on
     * each call, and DetailsActionListener reads m_jop and flips m_bExpanded.
     */
    JDialog                        m_jd;
    JOptionPane                    m_jop;
    JScrollPane                    m_jscpErrorBox;
    JTextArea                      m_jta;
    /**
     * True means the details scroll pane is present; showErrorDialog sets it to true and then
     * clicks the toggle once, so each error dialog opens collapsed.
     */
    boolean                        m_bExpanded  = true;
    JPanel                         m_jpContainer;

    private int                    m_iDBInsertionMode;

    // Used to auto-scroll the text area.
    private int                    m_iConsoleLineCount         = 0;
    private boolean                m_bControl       = false;

    /**
     * Constructs the main GUI.
     */
    public AnnotatorGUI(AnnotatorGUIModel model)
    {
        // The title comes from the product name; the eight incrementProgress calls below each
        // follow one built part, so the model can report startup progress in step with
        // construction.
        super(PRODUCT_NAME);

        // The model event listener and friendly buddy
        m_model = model;

        // Construct the console.
        JComponent tp = ConstructTabbedPane();
        m_model.incrementProgress();

        // Construct the status bar.
        ConstructStatusBar();
        m_model.incrementProgress();

        // Construct the Preferences panel.
        m_maPrefs = new AnnotatorPrefs(m_model);
        m_model.incrementProgress();

        // Construct the dialog for DB Wizard.
        m_maDBWizard = new AnnotatorDBWizard(m_model);
        m_model.incrementProgress();

        // The menu bar, like every part here, only receives the model; it hears no model events
        // until init registers it.
        m_maMenuBar = new AnnotatorMenuBar(m_model);
        setJMenuBar(m_maMenuBar);

        // Construct the toolbars.
        ConstructToolBars();
        m_model.incrementProgress();

        // Construct the annotation tree.
        m_maAnnTree = new AnnotatorAnnTree(m_model);
        // Only the tree's widget goes into the scroll pane; the AnnotatorAnnTree object itself
        // stays in m_maAnnTree so init can register it as a listener.
        JComponent tree = new JScrollPane(m_maAnnTree.getTree());
        m_model.incrementProgress();

        // Construct the main tabbed panel containing the attributes
        // table and the sample viewer.
        m_tpTable = ConstructMainTabbedPane();
        m_model.incrementProgress();

        // Subpanel containing the table and the tree.
        m_sppTop = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tree, m_tpTable);

        // Main panel containing all subpanels.
        m_sppMain = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_sppTop, tp);

        // Add all elements to the main frame:
        // toolbars, main panel, status bar.
        getContentPane().add(m_tbPanel, BorderLayout.NORTH);
        // BorderLayout gives the toolbars their preferred height at the top and the status bar its
        // preferred height at the bottom; the nested split panes take all remaining space.
        getContentPane().add(m_sppMain, BorderLayout.CENTER);
        getContentPane().add(m_maStatusBar, BorderLayout.SOUTH);

        // Set all preferred and minimum sizes.
        Dimension dim = new Dimension(100,50);
        // With a minimum of 100x50 on the console tabs and on the top split, the main divider can
        // be dragged until the other side is that small, but no further.
        tp.setMinimumSize(dim);
        m_sppTop.setMinimumSize(dim);
        tree.setPreferredSize(new Dimension(225,400));
        // The tree's and the tabs' preferred widths exceed the split's, which would otherwise lay
        // the tree out at its minimum width.
        m_sppTop.setDividerLocation(225);
        // These preferred sizes take effect when init calls pack: the frame opens around a 675x600
        // main split, with the tree and table row asking for 400 of that height.
        m_sppTop.setPreferredSize(new Dimension(675,400));
        m_sppMain.setPreferredSize(new Dimension(675,600));

        // Construct the dialog factory.
        m_annDialogFactory = new AnnotatorDialogFactory(m_model);
        m_model.incrementProgress();

        // Construct help.
        m_maHelp = new AnnotatorHelp();

        // Add window listener.
        AnnotatorGUICloser listener = new AnnotatorGUICloser(this);

        // The frame does nothing by itself when the user closes it; closing is left to the
        // listener added next, and close() can keep the window open when the user cancels.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(listener);
    }

    /**
     * Create the tabbed pane for viewing Attributes.
     */
    private JTabbedPane ConstructMainTabbedPane()
    {
        // Tab order matters: Attributes is index 0 and Samples index 1, and the change listener
        // below toggles the sample viewer state on every tab switch, so with these two tabs each
        // switch flips between shown and hidden.
        JTabbedPane pane = new JTabbedPane();

        // Construct the attributes table viewer.
        m_maAttrTable = new AnnotatorAttrTable(m_model);

        // Add a tab for the table.
        pane.addTab("Attributes", null, new JScrollPane(m_maAttrTable.getTable()), "View Annotation Attributes");

        // Construct the sample Viewer.
        m_maSampViewer = new AnnotatorSampleViewer(m_model);

        // Wrap the sample viewer in a scroll pane.
        JComponent comp = new JScrollPane(m_maSampViewer);
        // The viewer receives the viewport of its own scroll pane, which exists only once the
        // JScrollPane has been built around it.
        m_maSampViewer.setViewport(((JScrollPane) comp).getViewport());

        // Add a tab for the sample viewer.
        pane.addTab("Samples", null, comp, "View Samples");
        pane.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                // When the Samples tab becomes the shown one, the current annotation is set on the
                // model again; getThis passes the frame, since plain this here would be the
                // anonymous listener.
                m_model.toggleSampleViewerState();
                if(m_model.isSampleViewerShown())
                    m_model.setAnnotation(getThis(), m_model.getAnnotation());
            }
        });
        return pane;
    }

    /**
     * Create the status bar.
     */
    private void ConstructStatusBar()
    {
        m_maStatusBar = new AnnotatorStatusBar(m_model);
    }

    /**
     * Create the text component that holds the output stream.
     */
    private JTabbedPane ConstructTabbedPane()
    {
        // Builds the console: a read-only text area in a scroll pane, inside a tab pane that the
        // COMPONENT event can later detach from the main split.
        m_tbpOutput = new JTabbedPane();

        // Create text area.
        m_taConsoleOut = new JTextArea(5,5);
        // Typing is blocked but focus is still allowed, so the user can select text, and the text
        // area is registered with the model together with this frame as clipboard owner.
        m_taConsoleOut.setEditable(false);
        m_taConsoleOut.setRequestFocusEnabled(true);

        // Allow clipboard listener.
        m_model.addClipboardOwner(this, m_taConsoleOut);

        // Add it to a scroll bar.
        m_taScrollPane = new JScrollPane(m_taConsoleOut);

        // register for separate handling on the scrollbar
        m_taScrollPane.getVerticalScrollBar().getModel().addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                // The listener sits on the scroll bar's model, so it fires both when text is
                // appended and when the user drags the bar.
                JScrollBar sb = m_taScrollPane.getVerticalScrollBar();
                // Only scroll if we actually added some lines
                if(m_taConsoleOut.getLineCount() > m_iConsoleLineCount)
                {
                    // Comparing with the stored count means only new text jumps to the bottom; a
                    // user scrolling back changes the bar but not the line count. Example: 10
                    // lines stored, an append makes 12, the bar goes to its maximum and 12 is
                    // stored; a later drag sees 12 against 12 and does nothing.
                    sb.setValue(sb.getMaximum());
                    m_iConsoleLineCount = m_taConsoleOut.getLineCount();
                }
            }
        });

        // Add it to a pane.
        m_tbpOutput.addTab("Console", null, m_taScrollPane, "View Run-Time Info");

        return m_tbpOutput;
    }

    /**
     * Creates all toolbars.
     */
    private void ConstructToolBars()
    {
        // Construct the toolbars.
        m_tbStandard = new AnnotatorStandardBar(m_model);
        m_tbAnnotation = new AnnotatorAnnotationBar(m_model);
        m_tbOracle = new AnnotatorOracleBar(m_model);

        // Put them all together in the panel.
        m_tbPanel = new JPanel(new BorderLayout());
        // The three toolbars sit left-aligned in one lowered-bevel row, placed at the north of
        // m_tbPanel, which the constructor adds to the frame's north edge.
        JPanel subp = new JPanel(new FlowLayout(FlowLayout.LEFT));
        subp.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        subp.add(m_tbStandard);
        subp.add(m_tbAnnotation);
        subp.add(m_tbOracle);
        m_tbPanel.add(subp, BorderLayout.NORTH);
    }

    /**
     * Returns the JTree widget for viewing an annotation.
     */
    private JScrollPane ConstructTree()
    {
        // Construct the annotation tree.
        m_maAnnTree = new AnnotatorAnnTree(m_model);

        // Insert it into the scrollpane.
        return new JScrollPane(m_maAnnTree.getTree());
    }

    /**
     * Gives the scroll pane a whole grid row of its own (REMAINDER) that stretches both ways to
     * take any spare space, with 10-pixel side margins and 15 below; jp must already use gbl as
     * its layout for the constraints to apply.
     */
    public void addScrollPane(JPanel jp, JScrollPane jsp, GridBagLayout gbl)
    {
        GridBagConstraints gbc = null;

        gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(0, 10, 15, 10);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        // Constraints are registered before add so the layout places the pane in its stretching
        // row; DetailsActionListener calls this again each time it re-adds the pane after removing
        // it.
        gbl.setConstraints(jsp, gbc);
        jp.add(jsp);
    }

    /**
     * The method to close the main window.
     * It will check with the user to save the annotation if modified.
     */
    public void close()
    {
        close(true);
    }

    /**
     * The method to close the main window.
     * It will check with the user to save the annotation if modified.
     */
    public void close(boolean bExit)
    {
        // With no open annotation nothing needs saving, so closing goes straight to shutting down.
        if(m_model.getAnnotation() != null)
        {
            // The model runs the save-before-close dialog; bExit is only passed on, and this
            // method exits at its end whenever it gets there.
            m_model.closeAnnotationByDialog(bExit);
            // If the model reports the close as canceled, the window is made visible again in case
            // it was hidden, and nothing is closed.
            if(m_model.testAndSetCloseCanceled())
            {
                if (!this.isVisible())
                    this.setVisible(true);
                return;
            }

            // A second way to cancel: a dialog result of "Canceled", such as the one doSave sets
            // when its file chooser is canceled, also stops the close here.
            Object obj = m_model.getDialogResult();
            if(obj != null && ((String)obj).equals("Canceled"))
                return ;
        }
        // Turn off the QTSession.
        String osName = System.getProperty("os.name");
        // The QuickTime session is only closed on Windows and Mac OS; Class.forName first checks
        // that the class loads, and the listed exceptions and errors are swallowed so shutdown
        // still reaches dispose and exit.
        if(osName.startsWith("Windows") || osName.startsWith("Mac OS"))
        {
            try
            {
                Class.forName("quicktime.QTSession");
                if(QTSession.isInitialized())
                {
                    System.err.println("Closing QTSession...");
                    QTSession.close();
                    System.err.println("Closing QTSession...Done.");
                }
            }
            catch(Exception ex)
            {} // don't care
            catch(ExceptionInInitializerError err2)
            {} // don't care
            catch(NoClassDefFoundError err)
            {} // don't care
        }
        else
        {
            System.err.println("Skipping the closing of QTSession for OS: " + osName);
        }

        // Reached only when nothing canceled; the VM then exits with status 0 whatever bExit was.
        dispose();
        System.exit(0);
    }

    /**
     * This is a utility method that raises the Save Dialog
     * and saves either the annotation or the console contents.
     */
    private void doSave(int ev, boolean bQuery)
    {
        // ev picks what is saved: CONSOLE writes the console text, any other value saves the
        // current annotation. bQuery true forces the chooser (Save As); false reuses the file
        // list's save name when that file already exists.
        AnnotatorFileList fileList =
            m_model.getUpdatedFileList(ANN_LIST);

        String fileName = fileList.getFileSaveName();

        // The console is not saved under the annotation's XML filter.
        FileFilter fileFilter = (ev == CONSOLE) ? null : fileList.getDefaultKind();

        File file = null;
        // A null or blank save name counts as none, so file stays null and the chooser is shown.
        if(fileName != null && fileName.trim().length() != 0)
            file = new File(fileName);

        // Three cases: Save As or no name shows the chooser; a name whose file does not exist
        // skips the chooser but still has its name normalised below; an existing file with bQuery
        // false skips this whole block and is saved to directly.
        if(bQuery || file == null || !file.exists())
        {
            String currentDirectory = fileList.getDefaultDir();
            JFileChooser saveFile = new JFileChooser(currentDirectory);
            if(fileFilter != null)
                saveFile.setFileFilter(fileFilter);
            // The annotation title calls getAnnotation().getName(), so an annotation must be open
            // whenever ev is not CONSOLE.
            saveFile.setDialogTitle((ev == CONSOLE) ? "Save Console into a file" :
                "Save " + m_model.getAnnotation().getName() + " into an XML file");

            if(bQuery || file == null) // this is the "Save as" case
            {
                // A null parent places the chooser relative to the screen rather than to the
                // frame.
                int option = saveFile.showSaveDialog(null);

                // Only CANCEL_OPTION counts as canceled; the result string lets close() see the
                // cancel through getDialogResult.
                if(option == JFileChooser.CANCEL_OPTION)
                {
                    // Let the caller know that saving was canceled.
                    m_model.setDialogResult("Canceled");
                    return;
                }
                else
                    m_model.setDialogResult("Saved");

                file = saveFile.getSelectedFile();
            }

            try
            {
                // The canonical path is what gets stored; for an XML filter enforceFileFilter may
                // rewrite it, and file is rebuilt so the save goes to the rewritten name. The
                // console has no filter, so its name is kept as chosen.
                String newFileName = file.getCanonicalPath();

                if(fileFilter instanceof XMLFileFilter)
                {
                    newFileName = ((XMLFileFilter)fileFilter).enforceFileFilter(newFileName);
                    file = new File(newFileName);
                }

                // Only annotation saves remember the name, so a later plain Save of the annotation
                // does not go to a console file; both kinds update the default directory.
                if(ev != CONSOLE)
                    fileList.setFileSaveName(newFileName);
                // When the chooser was not shown, its current directory is the one it was created
                // with, so this stores the canonical form of the existing default.
                fileList.setDefaultDir(saveFile.getCurrentDirectory().getCanonicalPath());
            }
            catch(IOException e)
            {
                // A failure to resolve the path is only printed; the save below still runs with
                // file as it stood.
                e.printStackTrace();
            }
        }

        if(ev == CONSOLE) // save the console
        {
            try
            {
                // The wait cursor is reset in the finally block, so it returns to normal even when
                // writing fails.
                m_model.alterCursor(this, Cursor.WAIT_CURSOR);

                FileOutputStream fos = new FileOutputStream(file);

                String text = m_taConsoleOut.getText();
                String status =
                    "Saving Console to <" + file.getAbsolutePath() +">...";

                // Write the data from the console area.
                Status.getStatus().Report(Status.OUTPUT_MODE_VERBOSE, status);
                // getBytes uses the platform's default charset, and the whole console text is
                // written in one call.
                fos.write(text.getBytes());
                Status.getStatus().Report(Status.OUTPUT_MODE_VERBOSE, status + "Done");

                // Close the file.
                fos.close();
            }
            catch(IOException ioe)
            {
                // Write errors become a model warning rather than propagating out of the event
                // handler.
                m_model.warningOccured(null, ioe);
            }
            finally
            {
                m_model.alterCursor(this,Cursor.DEFAULT_CURSOR);
            }
        }
        else
        {
            // Writing the annotation is left to the model, which receives the resolved file.
            m_model.saveAnnotation(this,file);
        }

    }

    /**
     * Gets the media name.
     */
    private String getMediaURL()
    {
        // Asks the dialog factory for a media file from the media list, then turns a plain path
        // into a file: URL; a null result from the dialog comes back as null.
        AnnotatorFileList fileList =
            m_model.getUpdatedFileList(MEDIA_LIST);

        Object source = m_annDialogFactory.showDialog(fileList, "Choose a media file", "lib/icons/Parse.gif");

        return validateURL((String)source);
    }

    /**
     * Gets the model's text component.
     */
    public JTextComponent getTextComponent()
    {
        // Cut and copy events act on this component.
        return m_taConsoleOut;
    }

    /**
     * Returns this object cast as AnnotatorGUI.
     */
    private AnnotatorGUI getThis()
    {
        // Lets anonymous listeners pass the frame itself, since this inside them refers to the
        // listener.
        return this;
    }

    /**
     * Must run after the constructor and before the frame is shown: model listeners are only added
     * here, and pack sizes the frame from the preferred sizes set in the constructor. The frame
     * registers itself last of the ten listeners.
     */
    public void init()
    {
        m_model.addAnnotatorGUIModelListener(m_maSampViewer);
        m_model.addAnnotatorGUIModelListener(m_tbAnnotation);
        m_model.addAnnotatorGUIModelListener(m_tbStandard);
        m_model.addAnnotatorGUIModelListener(m_maAttrTable);
        m_model.addAnnotatorGUIModelListener(m_tbOracle);
        m_model.addAnnotatorGUIModelListener(m_maStatusBar);
        m_model.addAnnotatorGUIModelListener(m_maMenuBar);
        m_model.addAnnotatorGUIModelListener(m_maAnnTree);
        m_model.addAnnotatorGUIModelListener(m_maPrefs);
        m_model.addAnnotatorGUIModelListener(this);

        // Only the status bar, attribute table, menu bar and help get an init call; the other
        // parts get only the registration above.
        m_maStatusBar.init();
        m_maAttrTable.init();
        m_maMenuBar.init();
        m_maHelp.init();
        pack();
    }

    /**
     * Initializes Look-and-Feel to the Oracle one if available.
     */
    private static void initLookAndFeel()
    {
        // Loads a look-and-feel class by name through reflection, so the tool still starts when
        // that class is absent; any exception, including ClassNotFoundException, falls back to the
        // platform's system look and feel.
        try
        {
            UIManager.setLookAndFeel((LookAndFeel)
                Class.forName("oracle.bali.ewt.olaf.OracleLookAndFeel").newInstance());
            System.err.println(PRODUCT_NAME + ": Using Oracle Look-And-Feel");
        }
        catch (Exception e)
        {
            String lnfClassname = UIManager.getSystemLookAndFeelClassName();

            try
            {
                System.err.println(PRODUCT_NAME + ": Using " + lnfClassname + " Look-And-Feel");
                UIManager.setLookAndFeel(lnfClassname);
            }
            catch(Exception e2)
            {
                System.err.println(PRODUCT_NAME + "Unable to load default look-n-feel. Exiting.");
                // If even the system look and feel cannot be set, the program exits with status 0.
                System.exit(0);
            }
        }
    }

    /**
     * Method is implemented to comply with the TextClipboardOwner Interface.
     */
    public void lostOwnership(Clipboard clip, Transferable contents)
    {
        // This is used to deselect the selected text if the console gets copied
        // to the clipboard
        m_taConsoleOut.select(0, 0);
    }

    /**
     * Application's Main.
     */
    public static void main(String[] args)
    {
        try
        {
            // The look and feel is set first so every component built after it uses it.
            initLookAndFeel();

            System.err.print("Annotator Back End (Instantiation) ...");
            // The model is built and initialised fully before the frame, because the frame's
            // constructor hands it to every part it builds.
            AnnotatorGUIModel model = new AnnotatorGUIModel();
            System.err.print(" (Initialization) ...");
            model.init();
            System.err.println(" Done");

            System.err.print("Annotator Front End (Instantiation) ...");
            AnnotatorGUI ann = new AnnotatorGUI(model);

            // Initialize certain Mac specific items here
            String osName = System.getProperty("os.name");
            // On Mac OS an extra handler is created with both frame and model, before init
            // registers the listeners.
            if(osName.startsWith("Mac OS"))
            {
                System.err.println("Starting apple events handlers");
                new AppleEventHandler(ann, model);
            }

            System.err.print(" (Initialization) ...");
            ann.init();
            System.err.println(" Done");

            // A first command-line argument is opened as a new annotation source before the window
            // shows; further arguments are ignored.
            if(args.length != 0)
                ann.newAnnotationFromSource(args[0]);
            // show() is the older JFrame call that makes the frame visible.
            ann.show();
        }
        catch(Exception e)
        {
            // Any exception during startup ends the program with status 1.
            System.err.println("Error: " + PRODUCT_NAME + " failed to show");
            e.printStackTrace();
            System.exit(1);
        }
    }

    public void newAnnotationFromSource(String source)
    {
        // validateURL turns a plain path into a file: URL before the model sees it; null stays
        // null.
        m_model.newAnnotationFromSource(this, validateURL(source));
    }

    /**
     * Implemet the <code>AnnotatorGUIModelListener</code> interface.
     * Defines the necessary method for all components to maintain
     * synchronization.
     */
    public void notify(AnnotatorGUIModelEvent e)
    {
        // No need to update the object that issued this event.
        if( e.getSource().equals( this ) )
            return ;

        // The event id packs two codes: the part above the low 16 bits chooses the category (OPEN,
        // SHOW, SAVE, ALTER, QUIT, CLIPBOARD) and the low 16 bits the subtype. For example an id
        // whose high part is SAVE and low part is CONSOLE reaches doSave with ev equal to CONSOLE.
        switch(e.getID() & ~0xffff)
        {
            case OPEN: // Open an annotation file
            {
                // Argument 0 of the event is passed on to openAnnotation together with whatever
                // the dialog returned.
                AnnotatorFileList fileList =
                    m_model.getUpdatedFileList(ANN_LIST);

                String selectedFile = m_annDialogFactory.showDialog(fileList, "Choose an annotation file", "lib/icons/Open.gif");
                m_model.openAnnotation(e.getArg(0), selectedFile);
                break;
            }

            case SHOW: // Toolbar and dialog events
                switch(e.getID() & 0xffff)
                {
                    case COMPONENT: // Show or hide a toolbar or the console
                    {
                        // Argument 0 names the part and argument 1 says whether to show or hide
                        // it.
                        String toolbar = (String)e.getArg(0);
                        Boolean bShow = (Boolean)e.getArg(1);
                        // The names are compared with separate ifs rather than else-ifs, so an
                        // unknown name changes nothing. The console is also removed from the split
                        // pane, not just hidden, so the top panel takes the freed space; updateUI
                        // then relayouts the split. The divider's place is kept as its last location
                        // for when the console shows again.
                        if(toolbar.equals("console"))
                        {
                            bShow = (Boolean)e.getArg(1);
                            m_tbpOutput.setVisible(bShow.booleanValue());
                            if(bShow.booleanValue() == false)
                            {
                                m_sppMain.setLastDividerLocation(m_sppMain.getDividerLocation());
                                m_sppMain.setBottomComponent(null);
                            }
                            else
                            {
                                m_sppMain.setBottomComponent(m_tbpOutput);
                                m_sppMain.setDividerLocation(m_sppMain.getLastDividerLocation());
                            }

                            m_sppMain.updateUI();
                        }
                        if(toolbar.equals("standard"))
                        {
                            bShow = (Boolean)e.getArg(1);
                            m_tbStandard.setVisible(bShow.booleanValue());
                        }
                        if(toolbar.equals("annotation"))
                        {
                            bShow = (Boolean)e.getArg(1);
                            m_tbAnnotation.setVisible(bShow.booleanValue());
                        }
                        if(toolbar.equals("oracle"))
                        {
                            bShow = (Boolean)e.getArg(1);
                            m_tbOracle.setVisible(bShow.booleanValue());
                        }
                        break;
                    }

                    case DIALOG: // Show a dialog chosen by name
                    {
                        // Each known name runs its dialog and stores the return in the model, so
                        // the sender can read it back with getDialogResult; the three help links
                        // only open the browser and leave the previous result as it was. An
                        // optional second argument is the parent component, used only by the
                        // connection dialog.
                        String dialog = (String)e.getArg(0);
                        Component parent = null;
                        if(e.getNumArgs() > 1)
                            parent = (Component)e.getArg(1);

                        if(dialog.equals("wizard"))
                            m_model.setDialogResult(showWizardDialog());
                        if(dialog.equals("upload"))
                            m_model.setDialogResult(showUploadDialog());
                        if(dialog.equals("preferences"))
                            m_model.setDialogResult(showPrefsDialog());
                        if(dialog.equals("new media"))
                            m_model.setDialogResult(showNewMediaDialog());
                        if(dialog.equals("add media"))
                            m_model.setDialogResult(showAddMediaDialog());
                        if(dialog.equals("new annotation"))
                            m_model.setDialogResult(showNewAnnotationDialog());
                        if(dialog.equals("Oracle connection opened"))
                            m_model.setDialogResult(showOpenedConnDialog(parent));
                        if(dialog.equals("about"))
                            m_model.setDialogResult(showAboutDialog());
                        if(dialog.equals("help topics"))
                            m_model.setDialogResult(m_maHelp.showContents());
                        if(dialog.equals("help interMedia"))
                            BrowserLauncher.openURL("http://www.vendor.example/media");
                        if(dialog.equals("help OTN"))
                            BrowserLauncher.openURL("http://network.vendor.example");
                        if(dialog.equals("help feedback"))
                            BrowserLauncher.openURL("mailto:support@vendor.example");
                        break;
                    }

                    // Argument 0 is the exception and argument 1 the title; the collapsed header
                    // shows the exception's toString and the details area its message.
                    case AnnotatorGUIConstants.ERROR: // Error dialog
                    {
                        Exception errobj = (Exception) e.getArg(0);
                        showErrorDialog((String)e.getArg(1), errobj.getMessage(), errobj.toString());
                        break;
                    }
                }
                break;

            case SAVE: // Save
                doSave(e.getID() & 0xffff, ((Boolean)e.getArg(0)).booleanValue());
                break;

            case ALTER: // General Model Output events
                switch(e.getID() & 0xffff)
                {
                    // With the window in use, messages go to the console area, whose scroll
                    // listener then brings the new lines into view; otherwise they go to standard
                    // error unchanged.
                    case CONSOLE: // Display a message
                    {
                        String strMsg = (String)e.getArg(0);
                        if(m_model.isUseWindow())
                        {
                            m_taConsoleOut.append(strMsg);
                            // On separators that contain "\n", such as "\n" and "\r\n", nothing is
                            // added; only a separator without any "\n", like a lone "\r", gets a
                            // "\n" appended after each message.
                            if(System.getProperty("line.separator").indexOf("\n") == -1)
                                m_taConsoleOut.append("\n");
                        }
                        else
                        {
                            System.err.print(strMsg);
                        }
                        break;
                    }

                    case CURSOR: // Set the cursor
                        // Argument 0 is an Integer cursor type such as Cursor.WAIT_CURSOR.
                        setCursor(new Cursor(((Integer)e.getArg(0)).intValue()));
                        break;
                }
                break;

            case QUIT: // Exit
                // QUIT runs the full close(), so an open annotation can still be saved or the quit
                // canceled.
                close();
                break;

            case CLIPBOARD: // General Model Clipboard events
                switch(e.getID() & 0xffff)
                {
                    case CUT:
                        // Both act on the console text area; other clipboard subtypes are ignored
                        // here.
                        getTextComponent().cut();
                        break;

                    case COPY:
                        getTextComponent().copy();
                        break;

                }
                break;
        }
    }

    /*
     * showAboutDialog
     */
    private Object showAboutDialog()
    {
        // Builds a modal About box: left-aligned label rows stacked vertically, two empty labels
        // as spacing, and a button drawn as a blue link. Always returns null.
        Object obj = null;
        JPanel jp = new JPanel();
        JPanel rows;
        JLabel version = null;
        JLabel copyright = null;
        JLabel cddbString = null;
        JButton cddbURL;

        jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
        rows = new JPanel(new FlowLayout(FlowLayout.LEFT));
        version = new JLabel(PRODUCT_NAME + " " + PRODUCT_VERSION);

        rows.add(version);
        jp.add(rows);

        rows = new JPanel(new FlowLayout(FlowLayout.LEFT));
        copyright = new JLabel("Copyright(c) 2000 by Oracle Corporation");
        copyright.setAlignmentX(Component.LEFT_ALIGNMENT);
        rows.add(copyright);
        jp.add(rows);

        jp.add(new JLabel(""));
        jp.add(new JLabel(""));

        rows = new JPanel(new FlowLayout(FlowLayout.LEFT));
        cddbString = new JLabel("CD metadata provided by CDDB ");
        cddbURL = new JButton("www.cddb.com");
        // Border, focus ring, fill and rollover are all switched off so the button looks like a
        // text link; clicks go to the link listener.
        cddbURL.setBorderPainted(false);
        cddbURL.setFocusPainted(false);
        cddbURL.setContentAreaFilled(false);
        cddbURL.setRolloverEnabled(false);
        cddbURL.setForeground(Color.blue);
        cddbURL.addActionListener(new AnnotatorGUICDDBLinkListener());

        rows.add(cddbString);
        rows.add(cddbURL);
        jp.add(rows);

        JOptionPane pane = new JOptionPane(jp, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION);
        // The dialog is created anew on every call and kept in m_jdAbout so the listener below can
        // hide it.
        m_jdAbout = new JDialog(this, "About " + PRODUCT_NAME, true);
        m_jdAbout.getContentPane().setLayout(new BorderLayout());
        m_jdAbout.getContentPane().add(pane,BorderLayout.NORTH);

        m_jdAbout.setResizable(false);
        // Any property change on the option pane hides the dialog; pressing OK sets the pane's
        // value, which fires such a change.
        pane.addPropertyChangeListener(
        new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                m_jdAbout.setVisible(false);
            }
        });

        m_jdAbout.pack();
        // Being modal, this call blocks until the listener hides the dialog, and only then does
        // the method return.
        m_jdAbout.setVisible(true);

        return obj;
    }

    /*
     * Show AddMediaDialog
     */
    private Object showAddMediaDialog()
    {
        // When the media pick yields null the model is not touched and null is returned; otherwise
        // the URL goes to the model's addMedia and is returned.
        String strMedURL = getMediaURL();

        if(strMedURL == null)
            return null;

        m_model.addMedia(this, strMedURL);

        return strMedURL;
    }

    /**
     * Toggles the details area of an error dialog by adding or removing its scroll pane and
     * resizing each container by the pane's height. It reads the outer m_jop and m_bExpanded, so
     * it acts on the dialog showErrorDialog built last.
     */
    public class DetailsActionListener implements ActionListener
    {
        private JDialog m_jd;
        private JPanel m_jpNorth;
        private JPanel m_jp;
        private JScrollPane m_jsp;
        private GridBagLayout m_gbl;

        public DetailsActionListener(JDialog jd, JPanel jpNorth, JPanel jp, JScrollPane jsp,
                                     GridBagLayout gbl)
        {
            m_jd          = jd;
            m_jpNorth     = jpNorth;
            m_jp          = jp;
            m_jsp         = jsp;
            m_gbl         = gbl;
        }

        public void actionPerformed(ActionEvent e)
        {
            JButton jb = (JButton)e.getSource();
            // Sizes are read before anything changes, so the new heights derive from the current
            // ones. Example: a 450x300 dialog with a 120-high pane grows to 450x420 when expanding
            // and shrinks to 450x180 when collapsing.
            Dimension dimJDialog = m_jd.getSize();
            Dimension dimJScrollPane = m_jsp.getSize();
            Dimension dimJOptionPane = m_jop.getSize();

            if(!m_bExpanded)
            {
               ImageIcon tOpen = new ImageIcon("lib/icons/TriangleTurned.gif");
               ImageIcon bOpen = new ImageIcon("lib/icons/TriangleOpen.gif");
               ImageIcon press = new ImageIcon("lib/icons/TriangleOpenPressed.gif");
               jb.setIcon(tOpen);
               jb.setIcon(bOpen);
               jb.setPressedIcon(press);

               // Re-adding goes through addScrollPane so the pane gets its stretching grid row
               // back.
               addScrollPane(m_jp, m_jsp, m_gbl);
               m_jp.setSize(dimJDialog.width, dimJDialog.height + dimJScrollPane.height);
               m_jpNorth.setSize(dimJDialog.width, dimJDialog.height + dimJScrollPane.height);
               m_jop.setSize(dimJDialog.width, dimJDialog.height + dimJScrollPane.height);
               m_jd.setSize(dimJDialog.width, dimJDialog.height + dimJScrollPane.height);
            }
            else
            {
               ImageIcon tClosed = new ImageIcon("lib/icons/TriangleTurned.gif");
               ImageIcon bClosed = new ImageIcon("lib/icons/TriangleClosed.gif");
               ImageIcon inner = new ImageIcon("lib/icons/TriangleClosedPressed.gif");
               jb.setIcon(tClosed);
               jb.setIcon(bClosed);
               jb.setPressedIcon(inner);

               // Collapsing removes the pane from its panel and shrinks every container by its
               // height.
               m_jp.remove(m_jsp);
               m_jp.setSize(dimJDialog.width, dimJDialog.height - dimJScrollPane.height);
               m_jpNorth.setSize(dimJDialog.width, dimJDialog.height - dimJScrollPane.height);
               m_jop.setSize(dimJDialog.width, dimJDialog.height - dimJScrollPane.height);
               m_jd.setSize(dimJDialog.width, dimJDialog.height - dimJScrollPane.height);
            }

            // Revalidating, updating and repainting make the changed content and sizes show at
            // once while the modal dialog is open.
            m_jop.revalidate();
            m_jop.updateUI();
            m_jd.validate();
            m_jd.repaint();
            // The shared flag flips last, so the next click takes the other branch.
            m_bExpanded = !m_bExpanded;
        }
    }

    /**
     * This is a utility method that raises the Error Dialog of an exception
     * has occurred in the lower API.
     */
    private Object showErrorDialog(String strTitle, String strMessage, String strDetail)
    {
        // This implementation IS based on JOptionPane mechanisms.
        GridBagConstraints gbc = new GridBagConstraints();
        // Lays out two grid rows in one panel, the toggle button with the detail header and then
        // the error text, and uses that panel as the message of an error-style JOptionPane inside
        // a modal dialog.
        GridBagLayout gbl = new GridBagLayout();

        JPanel jpNorth = new JPanel(gbl);

        FlowLayout fl = new FlowLayout(FlowLayout.LEFT);
        JPanel jpDetailsButton = new JPanel(fl);
        ImageIcon onLeft = new ImageIcon("lib/icons/TriangleOpen.gif");
        ImageIcon inner = new ImageIcon("lib/icons/TriangleOpenPressed.gif");
        JButton jb = new JButton(onLeft);
        jb.setBorderPainted(false);
        jb.setFocusPainted(false);
        jb.setContentAreaFilled(false);
        jb.setPressedIcon(inner);
        // A fixed 20x20 keeps the icon-only button small next to the header.
        jb.setPreferredSize(new Dimension(20, 20));

        jpDetailsButton.add(jb);

        JLabel detailHeader = new JLabel(strDetail);
        JPanel jpDetailHeader = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpDetailHeader.add(detailHeader);
        jpDetailsButton.add(jpDetailHeader);

        // The header row fills the width but takes no extra height (weighty 0), so spare height
        // goes to the text row added by addScrollPane.
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.insets = new Insets(0, 5, 10, 5);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        gbl.setConstraints(jpDetailsButton, gbc);
        jpNorth.add(jpDetailsButton);

        // 5 rows by 60 columns of text; the scroll pane caps the shown area at 400x120 and scrolls
        // the rest.
        JTextArea jta = new JTextArea("Error:\t" + strMessage, 5, 60);
        jta.setEditable(false);
        JScrollPane jscpErrorBox = new JScrollPane(jta);
        jscpErrorBox.setPreferredSize(new Dimension(400, 120));
        jscpErrorBox.setMaximumSize(new Dimension(400, 120));

        addScrollPane(jpNorth, jscpErrorBox, gbl);

        m_jop = new JOptionPane(jpNorth, JOptionPane.ERROR_MESSAGE);

        JPanel jp = new JPanel(new BorderLayout(10, 10));
        jp.add(m_jop, BorderLayout.NORTH);
        // A null owner frame means the dialog is not tied to the main window.
        m_jd = new JDialog((Frame) null, "Alert: " + strTitle, true);
        m_jd.setContentPane(jp);
        m_jd.setResizable(false);

        m_jop.addPropertyChangeListener(
           new PropertyChangeListener()
           {
              public void propertyChange(PropertyChangeEvent pce)
              {
                 String name = pce.getPropertyName();

                 // The dialog is hidden only while visible and only for value changes from this
                 // pane, which pressing OK produces; other property changes are ignored.
                 if ((m_jd.isVisible())
                     && (pce.getSource() == m_jop)
                     && (name.equals(JOptionPane.VALUE_PROPERTY) ||
                         name.equals(JOptionPane.INPUT_VALUE_PROPERTY)))
                    m_jd.setVisible(false);
              }
           });

        // Starting as expanded and then clicking once below makes the dialog open collapsed.
        m_bExpanded = true;

        // The inner grid panel holding the scroll pane is passed as the panel to add to and remove
        // from, and the outer content panel as one that is only resized.
        jb.addActionListener(new DetailsActionListener(m_jd,
                                                       jp,
                                                       jpNorth,
                                                       jscpErrorBox,
                                                       gbl));

        // pack comes before the click so the collapse subtracts the pane's laid-out height from
        // real sizes; setVisible then blocks until the pane's value changes.
        m_jd.pack();
        jb.doClick();
        m_jd.setVisible(true);

        return null;
    }

    /**
     * Shows dialog for creating a new annotation.
     */
    private Object showNewAnnotationDialog()
    {
        // The dialog offers the media file list; a result the model recognises as an annotation is
        // created by name, a null result creates nothing, and any other result is opened as a new
        // annotation source after validateURL.
        String text = "Create a new Annotation";
        AnnotatorFileList fileList;
        Object obj;

        fileList = m_model.getUpdatedFileList(MEDIA_LIST);
        obj = m_annDialogFactory.showDialog(fileList, text, "lib/icons/New.gif", DLG_ID_NEW);

        if(m_model.isAnnotation((String)obj))
            m_model.newAnnotationByName(this, (String)obj);
        else
        {
            if(obj == null)
                return null;

            m_model.newAnnotationFromSource(this, validateURL((String)obj));
        }

        return obj;
    }

    /**
     * Show the New Media Dialog.
     */
    private Object showNewMediaDialog()
    {
        // Same media pick as showAddMediaDialog, but the URL starts a new annotation instead of
        // being added.
        String strMedURL = getMediaURL();

        if(strMedURL == null)
            return null;

        m_model.newAnnotationFromSource(this, strMedURL);

        return strMedURL;
    }

    /**
     * Show Test Connection Success Dialog.
     */
    private Object showOpenedConnDialog(Component parent)
    {
        // Without a parent from the event the message is placed over the main frame.
        if(parent == null)
            parent = this;
        JOptionPane.showMessageDialog(parent,
                                      "Oracle connection successful.",
                                      "Test Oracle Connection: OK",
                                      JOptionPane.INFORMATION_MESSAGE);
        return null;
    }

    /**
     * Show the Preferenecs Dialog.
     */
    private Object showPrefsDialog()
    {
        // The constants are indexes into options, matching what showOptionDialog returns for each
        // button. Example: OK returns 0, so ok() runs and "OK" is returned; Cancel returns 1 and
        // closing the dialog returns CLOSED_OPTION (-1), and both call cancel() and return
        // "Cancel".
        final int OK = 0;
        final int CANCEL = 1;

        String options[] = {"OK", "Cancel"};

        Object obj = null;
        int res = JOptionPane.showOptionDialog(this,
                                       m_maPrefs.getDialog(),
                                       "Preferences",
                                       JOptionPane.DEFAULT_OPTION,
                                       JOptionPane.PLAIN_MESSAGE,
                                       null,
                                       options,
                                       options[OK]);
        switch(res)
        {
            case OK:
                m_maPrefs.ok();
                obj = options[OK];
                break;
            case CANCEL:
            default:
                m_maPrefs.cancel();
                obj = options[CANCEL];
                break;
        }

        return obj;
    }

    /**
     * Show Upload Dialog.
     */
    private Object showUploadDialog()
    {
        // Check if the document is valid.
        Annotation ann = m_model.getAnnToUpload();
        // A null from getAnnToUpload skips the dialog and returns null.
        if(ann == null)
            return null;

        String text = new StringBuffer("Uploading ")
            .append(ann.getName())
            .append(": ").toString();

        AnnotatorFileList fileList =
            m_model.getUpdatedFileList(OFM_LIST);

        // The file is chosen from the list fetched with OFM_LIST; a non-null pick is handed to the
        // model with setOFMFile and returned.
        Object obj = m_annDialogFactory.showDialog(fileList, text, "lib/icons/UseOFM.gif", DLG_ID_UPLOAD);

        // Process the file.
        if(obj != null)
            m_model.setOFMFile(this, (String)obj);

        return obj;
    }

    /**
     * Show the DB Wizard Dialog.
     */
    private Object showWizardDialog()
    {
        // The wizard opens only when the model returns an annotation to upload; the result is null
        // either way.
        Annotation ann = m_model.getAnnToUpload();
        if(ann == null)
            return null;

        m_maDBWizard.show(this);
        return null;
    }

    /**
     * Check if the string attr. represents a valid URL. If yes, return the
     * same exact string. If not, prefix the file reference with the
     * "file:" prefix.
     */
    private String validateURL(String attr)
    {
        // Any string java.net.URL accepts, meaning one with a protocol the runtime knows, is
        // returned as given; anything else gets file: in front. Examples: /home/u/a.mov has no
        // protocol and becomes file:/home/u/a.mov; C:\media\a.mov reads as the unknown protocol c
        // and becomes file:C:\media\a.mov.
        if(attr == null)
            return null;

        try
        {
            // The URL object serves only as a parse test and is not kept.
            URL url = new URL(attr);
            return attr;
        }
        catch(MalformedURLException ex)
        {
            return "file:" + attr;
        }

    }
}

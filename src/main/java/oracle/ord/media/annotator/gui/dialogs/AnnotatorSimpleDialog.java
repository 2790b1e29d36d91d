package oracle.ord.media.annotator.gui.dialogs;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.border.Border;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.gui.utils.AnnotatorComboBox;
import oracle.ord.media.annotator.gui.utils.AnnotatorFileList;
import oracle.ord.media.annotator.utils.Status;

/**
 * An class that defines a simple dialog for selecting the path of a file.
 * A list of bookmarked files are presented in a combo box and an additional
 * file can be chosen by using a file browser.
 */
public class AnnotatorSimpleDialog extends JPanel
  implements AnnotatorFileBrowser
{

  /**
   * Width in pixels that getComboBoxWidth adds to the Browse button width and the layout gap.
   */
  protected static final int ms_iFixedWidth = 500; // pixels

  protected AnnotatorComboBox m_jcSelections;
  protected JButton m_jbBrowse;
  protected JFileChooser m_jfcBrowser;
  /**
   * Canonical paths picked through the Browse button since the last removeAdditions. Each path is
   * held only once, and none is already in the combo box.
   */
  protected Vector m_vctAdditions;

  /**
   * Constructor method.
   */
  public AnnotatorSimpleDialog()
  {
    super();
    init();
  }


// METHODS REQUIRED FOR AnnotatorFileBrowser INTERFACE

  /**
   * Add to the given Vector the files that were added via the simple dialog
   * so that they will be appended to the bookmarks.
   *
   * @param vctDest The vector that will receive the files that were
   *		    recently added via the simple dialog.
   */
  public void augmentBookmarks(Vector vctDest)
  {
    // Only paths that are not already in vctDest are appended, so calling this repeatedly adds no
    // duplicates.
    Enumeration enumAdditions = m_vctAdditions.elements();
    Object oElem;
    while (enumAdditions.hasMoreElements())
    {
      oElem = enumAdditions.nextElement();
      if (!vctDest.contains(oElem))
	vctDest.addElement(oElem);
    }
  }

  /**
   * Return the complete path of the directory selected via the file
   * browser.
   *
   * @return The path of the directory selected via the file browser.
   *
   * @exception IOException if there are problems getting the
   *                        canonical path of the directory.
   */
  public String getChosenDir() throws IOException
  {
    return m_jfcBrowser.getCurrentDirectory().getCanonicalPath();
  }

  /**
   * Return the width of the combo box.
   *
   * @return the width of the combo box
   */
  public int getComboBoxWidth()
  {
    // This assumes the layout is still the FlowLayout installed by init(). Any other layout makes
    // the cast throw ClassCastException.
    return (ms_iFixedWidth +
	    m_jbBrowse.getWidth() +
	    ((FlowLayout)(this.getLayout())).getHgap());
  }

  /**
   * Get the selected item.
   *
   * @return The selected item.
   */
  public String getSelectedItem()
  {
    return (String)(m_jcSelections.getSelectedItem());
  }

  /**
   * Builds the Panel.
   */
  protected void init()
  {
    FlowLayout flColumns;

    m_jcSelections = new AnnotatorComboBox();
    m_jcSelections.setEditable(true);

    m_jbBrowse = new JButton("Browse...");
    m_jbBrowse.addActionListener(new BrowseActionListener());

    m_jfcBrowser = new JFileChooser();

    flColumns = new FlowLayout(FlowLayout.RIGHT);
    this.setLayout(flColumns);
    this.add(m_jcSelections);
    this.add(m_jbBrowse);

    this.setVisible(true);

    // The additions vector is created last in init(). Every other method dereferences it, so
    // nothing may run before init() completes.
    m_vctAdditions = new Vector();
  }

  /**
   * Initialize the panel.
   */
  public void init(AnnotatorFileList afl, String szTitle)
  {
    // This runs after the no-argument init() has built the chooser, otherwise m_jfcBrowser would
    // be null.
    m_jfcBrowser.setFileFilter(afl.getDefaultKind());

    try
    {
      // If the default directory is unusable (for example null, which makes new File throw), the
      // chooser keeps its previous directory and the failure is ignored.
      File f = new File(afl.getDefaultDir());
      m_jfcBrowser.setCurrentDirectory(f);
    }
    catch (Exception e)
    {
    }

    initSelections(afl);

    // Next, set a border with a title:
    Border bdr;

    bdr = BorderFactory.createLineBorder(Color.black);
    // The title is padded with a space on each side so it does not touch the border line.
    bdr = BorderFactory.createTitledBorder(bdr,
      new StringBuffer(" ").append(szTitle).append(" ").toString());
    this.setBorder(bdr);
  }

  /**
   * Initialize the combo box content.
   */
  public void initSelections(AnnotatorFileList afl)
  {
    m_jcSelections.populate(afl);
    m_jcSelections.setDefaultFile(afl);
  }

  /**
   * Remove all additions.
   */
  public void removeAdditions()
  {
    m_vctAdditions.removeAllElements();
  }

  /**
   * Saves the contents of this Panel to an AnnotatorFileList.
   *
   * @param afl The file list in which the contents of this Panel
   *		will be recorded.
   */
  public void writeToFileList(AnnotatorFileList afl)
  {
    // Bookmarks are merged before the defaults are written. The defaults are skipped if reading
    // the directory fails, but the merged bookmarks still stand.
    augmentBookmarks(afl.getVector());

    String szDir = null;
    String szFile = null;

    try
    {
      // If getChosenDir throws, neither the default directory nor the default file is recorded.
      szDir = getChosenDir();
      afl.setDefaultDir(szDir);
      szFile = getSelectedItem();
      afl.setDefaultFile(szFile);
    }
    catch (Exception e)
    {
      // If any of the method calls above fail, ignore the
      // error here.
    }
  }

  private class BrowseActionListener implements ActionListener
  {
    public void actionPerformed(ActionEvent evt)
    {
      // Get the value from the combo box to see if there's
      // an initial file whose directory the browser can start in
      //
      String szDirName = (String)(m_jcSelections.getSelectedItem());

      // The browser starts in the parent directory of the typed entry only when that entry names
      // an existing file. A directory or a missing path leaves the chooser where it was.
      if (szDirName != null && !szDirName.trim().equals(""))
      {
	File flDirName = new File(szDirName);
	File flDirFile;

	if (flDirName.isFile())
	{
	  String szParent = flDirName.getParent();
	  flDirFile = new File(szParent);

	  m_jfcBrowser.setCurrentDirectory(flDirFile);
	}
      }

      // Display the Open dialog:
      //
      int iResult = m_jfcBrowser.showOpenDialog(null);
      // Only the cancel result returns early. Any other result, including an error, falls through
      // to getSelectedFile, which may return null.
      if (iResult == JFileChooser.CANCEL_OPTION)
	return; // The user cancelled.

      File f;
      f = m_jfcBrowser.getSelectedFile();

      String szFullName;
      try
      {
	szFullName = f.getCanonicalPath();

	// The path is checked against both collections so a file picked twice appears once in the
	// combo box and once in the additions.
	if (!m_jcSelections.contains(szFullName)         &&
	    !m_vctAdditions.contains(szFullName))
	{
	  m_vctAdditions.addElement(szFullName);
          m_jcSelections.addItem(szFullName);
        }

	// The chosen path is selected even when it was already listed.
	m_jcSelections.setSelectedItem(szFullName);
      }
      catch (IOException ioe)
      {
        Status stat = Status.getStatus();
        AnnotatorException aioe;

	aioe = new AnnotatorException(
	  "Error in getting canonical path for " + f, ioe);
        // Status may not be set up, so the error is reported only when one exists.
        if (stat != null)
          stat.ReportError(Status.ERR_LEVEL_ERROR, aioe);
      }
    }
  }
}

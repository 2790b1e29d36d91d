package oracle.ord.media.annotator.gui.dialogs;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.Vector;

import oracle.ord.media.annotator.gui.AnnotatorGUIModel;
import oracle.ord.media.annotator.gui.utils.AnnotatorFileList;

/**
 * A GUI Dialog for uploading local files to database storage. The file
 * browser is used to get the selection(s) and to give the user the ability
 * to enter another file. <P>
 *
 * The file browser is added to the CENTER region of the dialog. <P>
 */
public class AnnotatorUploadDialog extends AnnotatorDBDialog
{
  /**
   * Constructor.
   */
  public AnnotatorUploadDialog(AnnotatorGUIModel agm)
  {
    super(agm);
  }

  /**
   *  Add to the given Vector the files that were added via the simple
   *  dialog so that they will be appended to the bookmarks.
   *
   *  @param vctDest The vector that will receive the files that were
   *                recently added via the simple dialog.
   */
  public void augmentBookmarks(Vector vctDest)
  {
    // All four file-browser methods delegate to m_afb. They require that the superclass has
    // created it, otherwise each call throws NullPointerException.
    m_afb.augmentBookmarks(vctDest);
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
    return m_afb.getChosenDir();
  }

  /**
   * Get the selected item.
   *
   * @return The selected item.
   */
  public String getSelectedItem()
  {
    return m_afb.getSelectedItem();
  }

  protected void initPrivate(AnnotatorFileList afl, String szTitle)
  {
    super.initPrivate(afl, szTitle);
    // The browser panel is added after the superclass setup so that it takes the CENTER region of
    // the dialog's BorderLayout.
    this.add(m_afb, BorderLayout.CENTER);
  }

  /**
   * Remove all additions.
   */
  public void removeAdditions()
  {
    m_afb.removeAdditions();
  }

  /**
   * Saves the contents of this Panel to an AnnotatorFileList.
   *
   * @param afl The file list in which the contents of this Panel
   *		will be recorded.
   */
  public void writeToFileList(AnnotatorFileList afl)
  {
    m_afb.writeToFileList(afl);
  }
}

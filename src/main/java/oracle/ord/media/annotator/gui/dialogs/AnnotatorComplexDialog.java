package oracle.ord.media.annotator.gui.dialogs;

import java.io.IOException;
import java.util.Vector;

import javax.swing.JPanel;

import oracle.ord.media.annotator.gui.utils.AnnotatorFileList;

/**
* The abstract class for models dialogs present within the <code>AnnotatorDialogFactory</code> class. Use of methods that may refer to
* sub-components other than <code>m_afb</code> should be deferred until the <code>init</code> (literally, instantiation), is performed,
* otherwise an <code>NullpointerException</code> is hurled.
*
*/
public abstract class AnnotatorComplexDialog extends JPanel implements AnnotatorFileBrowser
{
/**
* The internal <code>AnnotatorSimpleDialog</code> for this <code>AnnotatorComplexDialog</code>.
*/
protected AnnotatorSimpleDialog m_afb = null;
/**
* Constructs an <code>AnnotatorComplexDialog</code> giving properly initialized, but <em>invisible</em> sub-components. See
* <code>init</code>.
*/
public AnnotatorComplexDialog()
{
  // Created here rather than in init so subclasses can delegate to m_afb at once; the other
  // sub-components stay null until init runs.
  m_afb = new AnnotatorSimpleDialog();
}
/**
* Augments the given <code>Vector</code> of bookmarks with the list of files this <code>AnnotatorComplexDialog</code> custody.
*
* @param bookmarks
*          The <code>Vector</code> of the chosen bookmarks the file <code>FileFilter</code> this <code>AnnotatorComplexDialog</code>
*          oversees is to consult.
*/
public abstract void augmentBookmarks(Vector bookmarks);

/**
* Returns a suffix appended to the title associated with the border for this <code>AnnotatorComplexDialog</code>.
*
* @return A suffix for the title associated with this <code>AnnotatorComplexDialog</code>'s internal selection driver, should one be
*         employed.
*/
protected abstract String getAuxiliarySuffix();

/**
 * Directory chosen in the file browser; implementations that browse no files return null.
 */
public abstract String getChosenDir() throws IOException;

/**
* Returns a suffix appended to the title associated with the border for this <code>AnnotatorComplexDialog</code>.
*
* @return A suffix for the title associated with this <code>AnnotatorComplexDialog</code>'s <code>AnnotatorFileBrowser</code>.
*/
protected abstract String getFileBrowserSuffix();

/**
 * On OK the factory returns this value as the dialog result, except for the connection dialog,
 * which yields "Yes".
 */
public abstract String getSelectedItem();
/**
* Initializes this <code>AnnotatorComplexDialog</code>'s subcomponents properly given the specified <code>AnnotatorFileList</code>.
*
* @param fl
*          The <code>AnnotatorFileList</code> describing the state of the files, <em>wrt</em> their respective bookmarks,
*          <em>viz</em> the <code>FileFilter</code>s a user may apply within this <code>AnnotatorComplexDialog</code>.
* @param title
*          The title associated with this <code>AnnotatorComplexDialog</code>'s own <code>JPanel</code> border. The
*          <code>init</code> method passes its title prefix followed by a space and the result of
*          <code>getAuxiliarySuffix</code>; the internal <code>AnnotatorSimpleDialog</code> receives the same prefix followed by
*          the result of <code>getFileBrowserSuffix</code>. For example, with a prefix "Select Source" and suffixes "from db" and
*          "of ext", the resulting titles read:
*          <p>
*           "Select Source from db"
*          <p>
*           "Select Source of ext"
*/
protected abstract void initPrivate(AnnotatorFileList fl, String title);

/**
 * Called by the factory only after the user confirms with OK, after writeToFileList.
 */
public abstract void markGUIState();

/**
 * Called by the factory before each showing of the dialog.
 */
public abstract void removeAdditions();

/**
 * Called on OK before markGUIState; implementations may ignore fl.
 */
public abstract void writeToFileList(AnnotatorFileList fl);
/**
* Instantiates this <code>AnnotatorComplexDialog</code>'s subcomponents properly given the specified <code>AnnotatorFileList</code>.
*
* @param fl
*          The <code>AnnotatorFileList</code> describing the state of the files, <em>wrt</em> their respective bookmarks,
*          <em>viz</em> the <code>FileFilter</code>s a user may apply within this <code>AnnotatorComplexDialog</code>.
* @param title
*          The title prefix associated with this <code>AnnotatorComplexDialog</code>'s <code>JPanel</code> border. This method
*          suffixes this prefix with the results of <code>getAuxiliarySuffix</code> and <code>getFileBrowserSuffix</code>.
*/
public void init(AnnotatorFileList fl, String title)
{
  // m_afb must be initialized before initPrivate, because AnnotatorNewDialog sizes its own combo
  // box from m_afb's width. String.valueOf turns a null title into "null".
  m_afb.init(fl,
             new StringBuffer(String.valueOf(title)).append(" ").append(this.getFileBrowserSuffix()).toString());
  this.initPrivate(fl,
                   new StringBuffer(String.valueOf(title)).append(" ").append(this.getAuxiliarySuffix()).toString());
}

}

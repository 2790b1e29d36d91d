/*
 * Provides the shared row-building and commit logic for one tab of the preferences pane, while
 * subclasses supply the panel, its title and its tooltip. The add helpers lay out a right-aligned
 * label and then a control in a caller-supplied GridBagLayout, ending each row with REMAINDER.
 * Text fields tied to a preference name are recorded in m_vctJTF. preShow loads their values from
 * the current Preferences before display, and ok writes them back and saves the file. Browse
 * buttons put the chosen path into a field, and it becomes a preference only when ok runs.
 */
package oracle.ord.media.annotator.gui.prefs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

import oracle.ord.media.annotator.gui.AnnotatorGUIModel;
import oracle.ord.media.annotator.gui.utils.OFMFileFilter;
import oracle.ord.media.annotator.handlers.parser.ParserDescriptorFactory;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.VectorSorter;

public abstract class AnnotatorPrefsPanel
{
  /**
   * File kinds passed to addFileField and matched in BrowseListener's switch; any value other than
   * DIRECTORIES or OFM_FILES gets no filter.
   */
  protected static final int DIRECTORIES = 1;
  protected static final int OFM_FILES = 2;
  protected static final int ALL_FILES = 4;

  protected AnnotatorGUIModel m_model;
  protected JComponent m_jcParent;
  /**
   * Pairs of preference name and text field, kept in the order the fields were added; ok and
   * preShow walk this list.
   */
  protected Vector m_vctJTF;
  protected Preferences m_prefs;

  protected ParserDescriptorFactory m_pdf;

  /**
   * Consturctor.
   *
   * @param agm Model.
   * @param jcParent Parent panel.
   * @param prefs Preferences model.
   */
  public AnnotatorPrefsPanel(AnnotatorGUIModel agm, JComponent jcParent,
			     Preferences prefs)
  {
    m_model = agm;
    m_jcParent = jcParent;
    m_prefs = prefs;
    m_vctJTF = new Vector();
    m_pdf = new ParserDescriptorFactory();
  }

  protected JComboBox addComboBox(String szLabel, Enumeration enumElements,
				  String szPrefs, boolean isNeedToSort,
				  JPanel jp, GridBagLayout gridbag)
  {
    JLabel jl = new JLabel(szLabel, SwingConstants.RIGHT);

    GridBagConstraints c = new GridBagConstraints();
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(3, 3, 3, 3);
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.EAST;
    gridbag.setConstraints(jl, c);
    jp.add(jl);

    Vector vct = new Vector();
    String szTemp;
    int i = 0
      , iPrefs = 0;

    // Sorting happens before the indexes are counted, so iPrefs refers to a position in the
    // displayed order.
    if (isNeedToSort)
      enumElements = VectorSorter.sortStringVector(enumElements);
    // iPrefs ends at the last element equal to szPrefs, or 0 when none matches; for example,
    // elements b, a, c sort to a, b, c, and szPrefs b gives index 1.
    while (enumElements.hasMoreElements())
    {
      szTemp = (String)(enumElements.nextElement());
      vct.insertElementAt(szTemp, i);
      if (szPrefs != null && szTemp.equals(szPrefs))
        iPrefs = i;

      i += 1;
    }

    // Combo boxes are not entered in m_vctJTF, so ok and preShow never read or reset them.
    final JComboBox jcb = new JComboBox(vct);
    jcb.setSelectedIndex(iPrefs);

    c = new GridBagConstraints();
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.insets = new Insets(3, 3, 3, 3);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(jcb, c);
    jp.add(jcb);

    return jcb;
  }

  protected JTextField addFileField(String szLabel, String szPrefs,
				    JPanel jp, GridBagLayout gridbag, int iFileType)
  {
    JLabel jl = new JLabel(szLabel, SwingConstants.RIGHT);

    GridBagConstraints c = new GridBagConstraints();
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(3, 3, 3, 3);
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.EAST;
    gridbag.setConstraints(jl, c);
    jp.add(jl);

    JTextField jtf = new JTextField();

    // Without a preference name the field is neither filled nor recorded, so ok ignores it and
    // preShow does not clear it.
    if (szPrefs != null)
    {
      String szRC = m_prefs.getProperty(szPrefs);
      m_vctJTF.addElement(new JtfEntry(szPrefs, jtf));
      jtf.setText(szRC);
    }

    c = new GridBagConstraints();
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.insets = new Insets(3, 3, 3, 3);
    c.fill = GridBagConstraints.HORIZONTAL;
    // RELATIVE makes the field the next-to-last cell of the row, leaving the last cell to the
    // Browse button.
    c.gridwidth = GridBagConstraints.RELATIVE;
    gridbag.setConstraints(jtf, c);
    jp.add(jtf);

    JButton jb = new JButton("Browse...");
    // The listener writes the chosen path into this field only; the preference changes only when
    // ok copies the field's text.
    jb.addActionListener(new BrowseListener(this, jtf, iFileType));

    c = new GridBagConstraints();
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.insets = new Insets(3, 3, 3, 3);
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(jb, c);
    jp.add(jb);

    return jtf;
  }

  protected void addPanel(JPanel jpToAdd, GridBagLayout gridbag,
			  JPanel jpParent)
  {
    GridBagConstraints c = new GridBagConstraints();

    // Nested sections share extra space equally in both directions and take a full row with a
    // 10-pixel margin.
    c.weightx = 0.5;
    c.weighty = 0.5;
    c.insets = new Insets(10, 10, 10, 10);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(jpToAdd, c);

    jpParent.add(jpToAdd);
  }

  protected JTextField addPasswordField(String szLabel, String szPrefs,
					JPanel jp, GridBagLayout gridbag)
  {
    JPasswordField jpf = new JPasswordField();
    // JPasswordField is a JTextField, so it is registered like any text field and ok stores its
    // text as a plain property value.
    addTextField(szLabel, szPrefs, jp, gridbag, (JTextField)jpf);
    return jpf;
  }

  protected JTextArea addTextArea(String szLabel, int iRows,
				  JPanel jp, GridBagLayout gridbag)
  {
    if (szLabel != null)
    {
      JLabel jl = new JLabel(szLabel, SwingConstants.RIGHT);

      GridBagConstraints c = new GridBagConstraints();
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.insets = new Insets(3, 3, 3, 3);
      c.gridwidth = 1;
      // NORTHEAST keeps the label at the top of a multi-row area instead of centering it
      // vertically.
      c.anchor = GridBagConstraints.NORTHEAST;
      gridbag.setConstraints(jl, c);
      jp.add(jl);
    }

    // The area is read-only, 40 columns wide and word-wrapped, and it is never entered in
    // m_vctJTF, so ok does not save it.
    JTextArea jta = new JTextArea(iRows, 40);
    jta.setEditable(false);
    jta.setLineWrap(true);
    jta.setWrapStyleWord(true);
    String szContent = null;

    JScrollPane jsp = new JScrollPane(jta,
			              JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			              JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    GridBagConstraints c = new GridBagConstraints();
    c.weightx = 0.5;
    // weighty 0.4 lets the scroll pane take vertical space when the panel grows, while single-line
    // fields keep weighty 0.
    c.weighty = 0.4;
    c.insets = new Insets(3, 3, 3, 3);
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(jsp, c);
    jp.add(jsp);

    return jta;
  }

  protected JTextField addTextField(String szLabel, String szPrefs,
                                    JPanel jp, GridBagLayout gridbag)
  {
    JTextField jtf = new JTextField();
    addTextField(szLabel, szPrefs, jp, gridbag, jtf);
    return jtf;
  }

  private void addTextField(String szLabel, String szPrefs,
			    JPanel jp, GridBagLayout gridbag,
			    JTextField jtf)
  {
    JLabel jl = new JLabel(szLabel, SwingConstants.RIGHT);
    if (szPrefs != null)
      jtf.setText(m_prefs.getProperty(szPrefs));

    // Entries are recorded even with a null name; ok skips them and preShow blanks their text.
    m_vctJTF.addElement(new JtfEntry(szPrefs, jtf));

    GridBagConstraints c = new GridBagConstraints();
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(3, 3, 3, 3);
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.EAST;
    gridbag.setConstraints(jl, c);
    jp.add(jl);

    c = new GridBagConstraints();
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.insets = new Insets(3, 3, 3, 3);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(jtf, c);
    jp.add(jtf);

  }

  /**
   * Used by AnnotatorPrefs to build the panel that is added to the
   * tabbed pane.
   *
   * @return Returns the JPanel of this preference panel.
   */
  public abstract JPanel buildPanel();

  /**
   * Cancel the preference panel. Any UI action on the panel will be disregarded.
   *
   */
  public void cancel()
  {
  }

  /**
   * Returns the title of the tabbed pane.
   *
   * @return The tabbed pane title.
   */
  public abstract String getPanelTitle();

  /**
   * Returns the tooltip for the tabbed pane.
   *
   * @return The tooltip of the tabbed pane.
   */
  public abstract String getPanelTooltip();


  /**
   * OK the preference panel. Any UI action on the panel will be committed.
   */
  public void ok()
  {
    Enumeration enumEntries = m_vctJTF.elements();
    JtfEntry jtfe;
    String szProperty;
    String szText;
    while (enumEntries.hasMoreElements())
    {
      jtfe = (JtfEntry)(enumEntries.nextElement());
      szProperty = jtfe.getProperty();
      szText = jtfe.getJTextField().getText();
      // Only named fields are written, and an empty text is still stored, replacing the earlier
      // value.
      if (szProperty != null && szText != null)
        m_prefs.setProperty(szProperty, szText);
    }
    // Saving happens once after the loop, so one call persists every field of this panel.
    m_prefs.saveToFile();
  }

  public void preShow()
  {
    // m_prefs is replaced with the object Preferences.getPrefs returns now, and later ok calls
    // write to that object.
    m_prefs = Preferences.getPrefs();

    Enumeration enumEntries = m_vctJTF.elements();
    JtfEntry jtfe;
    String szProperty;
    String szText;
    JTextField jtf;
    while (enumEntries.hasMoreElements())
    {
      jtfe = (JtfEntry)(enumEntries.nextElement());
      szProperty = jtfe.getProperty();
      jtf = jtfe.getJTextField();
      if (szProperty != null)
      {
	szText = m_prefs.getProperty(szProperty);
	// A property with no stored value leaves the field's current text unchanged, while an unnamed
	// field is always cleared.
	if (szText != null)
          jtf.setText(szText);
      }
      else
	jtf.setText("");
    }
  }

  private class JtfEntry
  {
    private String m_szProperty;
    private JTextField m_jtf;

    public JtfEntry(String szProperty, JTextField jtf)
    {
      m_szProperty = szProperty;
      m_jtf = jtf;
    }

    public JTextField getJTextField()
    {
      return m_jtf;
    }

    public String getProperty()
    {
      return m_szProperty;
    }
  }

  /**
   * Each Browse button gets its own listener that holds the target field and file kind, and a new
   * chooser is created on every click.
   */
  private static class BrowseListener implements ActionListener
  {
    private static class DirectoryFileFilter extends FileFilter
    {
      private final BrowseListener listener;

      public DirectoryFileFilter(BrowseListener listener)
      {
        this.listener = listener;
      }

      public boolean accept(File f)
      {
	// Only directories pass, matching the chooser's DIRECTORIES_ONLY mode.
	return f.isDirectory();
      }

      public String getDescription()
      {
	return "Directories";
      }
    }

    private final AnnotatorPrefsPanel panel;
    private int m_iFileType;
    private JTextField m_jtf;

    public BrowseListener(AnnotatorPrefsPanel panel, JTextField jtf,
                          int iFileType)
    {
      this.panel = panel;
      m_jtf = jtf;
      m_iFileType = iFileType;
    }

    public void actionPerformed(ActionEvent e)
    {
      JFileChooser aFileChooser = new JFileChooser();

      aFileChooser.setDialogTitle("Browse...");

      FileFilter ff;
      switch(m_iFileType)
      {
	case DIRECTORIES:
	  aFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	  ff = new DirectoryFileFilter(this);
	  aFileChooser.setFileFilter(ff);
	break;
	case OFM_FILES:
	  ff = new OFMFileFilter();
	  aFileChooser.setFileFilter(ff);
	break;
	default: // ALL_FILES
	break;
      }

      File fOrig, f;
      // The field's text is resolved against the working directory; if that path exists the
      // chooser starts with it selected, otherwise in its parent directory.
      fOrig = new File(m_jtf.getText());
      f = new File(fOrig.getAbsolutePath());
      if (f.exists())
      {
	aFileChooser.ensureFileIsVisible(f);
	aFileChooser.setSelectedFile(f);
      }
      else
	aFileChooser.setCurrentDirectory(new File(f.getParent()));

      int iResult = aFileChooser.showDialog(null, "Select");
      // Only cancel returns here; other results fall through, and a null selection is handled just
      // below.
      if (iResult == JFileChooser.CANCEL_OPTION)
        return;

      File file = aFileChooser.getSelectedFile();
      if (file == null)
        return;
      try
      {
        // The canonical path replaces the field's text; if it cannot be computed, the stack trace
        // is printed and the field keeps its old value.
        m_jtf.setText(file.getCanonicalPath());
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
      }
    }
  }
}

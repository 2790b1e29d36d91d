package oracle.ord.media.annotator.gui.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.gui.AnnotatorGUIModel;
import oracle.ord.media.annotator.gui.utils.AnnotatorFileList;
import oracle.ord.media.annotator.handlers.db.JDBCAdapter;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.VectorSorter;

/**
* The class implementing the DB-driven dialogs present within the <code>AnnotatorDialogFactory</code> class.
*/
public class AnnotatorDBDialog extends AnnotatorComplexDialog implements PreferenceConstants
{
  /**
   * These widgets stay null until initPrivate runs, and each init replaces them with new ones.
   */
  private JTextField m_jtfUsername = null;
  private JPasswordField m_jpfPassword = null;
  private JTextField m_jtfService = null;
  private JButton m_jbTestConn = null;
  private JComboBox m_jcbDbJDBCProtocol;
  private JPanel m_jpDBParms = null;

  private AnnotatorGUIModel m_model = null;

  /**
  * Constructs an <code>AnnotatorDBDialog</code> giving properly initialized, but <em>invisible</em> sub-components. See
  * <code>init</code>.
  */
  public AnnotatorDBDialog(AnnotatorGUIModel model)
  {
    m_model = model;
  }

  /**
  * Adds to this <code>AnnotatorDBDialog</code>'s DB panel a labeled combo box containing the specified <code>names</code>.
  *
  * @param szLabel
  *          The label to prefix the returned combo box with.
  * @param names
  *          The<code>Enumeration</code> of entries the resultant combo box is to be populated with.
  * @param selName
  *          The element in the combo box to be selected.
  * @param alphaSort
  *          Set to <code>true</code> if the names are to be added in alphabetical order, <code>false</code> to add in
  *          <code>names</code>'s <code>Enumeration</code> order.
  * @param jpDialog
  *          The panel in question where the label and combo box is to be placed.
  * @param gbl
  *          The layout of <code>jpDialog</code>.
  * @return The target combo box.
  */
  protected JComboBox addComboBox(String szLabel, Enumeration names, String selName, boolean alphaSort, JPanel jpDialog,
                                  GridBagLayout gbl)
  {
    JLabel jlTemp = new JLabel(szLabel, SwingConstants.RIGHT);

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(3, 3, 3, 3);
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.EAST;
    gbl.setConstraints(jlTemp, gbc);
    jpDialog.add(jlTemp);

    Vector jcEntries = new Vector();
    int insertAtIndex = 0, selIndex = 0;

    Enumeration entries = names;

    // The sorted result replaces the enumeration; the unsorted names are not read again.
    if (alphaSort)
      entries = VectorSorter.sortStringVector(names);

    while (entries.hasMoreElements())
    {
      String sEntryTitle = (String) entries.nextElement();

      jcEntries.insertElementAt(sEntryTitle, insertAtIndex);

      // selIndex stays 0 when selName is null or absent, so the first entry is selected; with
      // duplicate names the last match wins.
      if (selName != null)
      {
        if (sEntryTitle.equals(selName))
          selIndex = insertAtIndex;
      }

      insertAtIndex++;
    }

    JComboBox jcTemp = new JComboBox(jcEntries);
    jcTemp.setSelectedIndex(selIndex);
    gbc = new GridBagConstraints();
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.insets = new Insets(3, 3, 3, 3);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;

    gbl.setConstraints(jcTemp, gbc);
    jpDialog.add(jcTemp);

    return jcTemp;
  }

  /**
  * Adds to this <code>AnnotatorDBDialog</code>'s DB panel a labeled text field and, if present, attempts to populate the text field
  * with the value returned (as a <code>String</code>) by calling <code>getProperty</code> on the specified <code>szKey</code> of the
  * <code>Preferences</code> singleton. Note that a <code>JPasswordField</code> is added to the parent panel, with characters printed
  * as boxes.
  *
  * @param szLabel
  *          The label to prefix the returned text field with.
  * @param szKey
  *          The retrieval key to consult for a possible value of the resultant text field's contents.
  * @param jpDialog
  *          The panel in question where the label and text field is to be placed.
  * @param gbl
  *          The layout of <code>jpDialog</code>.
  * @return The newly created password field associated with supplied initialization parameters.
  */
  protected JPasswordField addPasswordField(String szLabel, String szKey, JPanel jpDialog, GridBagLayout gbl)
  {
    JPasswordField jtfTemp = new JPasswordField();

    addTextField(szLabel, szKey, jpDialog, gbl, jtfTemp);

    return jtfTemp;
  }

  /**
  * Adds to this <code>AnnotatorDBDialog</code>'s DB panel a labeled text field and, if present, attempts to populate the text field
  * with the value returned (as a <code>String</code>) by calling <code>getProperty</code> on the specified <code>szKey</code> of the
  * <code>Preferences</code> singleton.
  *
  * @param szLabel
  *          The label to prefix the returned text field with.
  * @param szKey
  *          The retrieval key to consult for a possible value of the resultant text field's contents.
  * @param jpDialog
  *          The panel in question where the label and text field is to be placed.
  * @param gbl
  *          The layout of <code>jpDialog</code>.
  * @return The newly created text field associated with supplied initialization parameters.
  */
  protected JTextField addTextField(String szLabel, String szKey, JPanel jpDialog, GridBagLayout gbl)
  {
    JTextField jtfTemp = new JTextField();

    addTextField(szLabel, szKey, jpDialog, gbl, jtfTemp);

    return jtfTemp;
  }

  /**
   * Shared by both public overloads so a password field gets the same label, preference value and
   * layout as a plain text field. A null key leaves the field empty.
   */
  private void addTextField(String szLabel, String szKey, JPanel jpDialog, GridBagLayout gbl, JTextField jtfTemp)
  {
    Preferences prefs = Preferences.getPrefs();
    JLabel jlTemp = new JLabel(szLabel, SwingConstants.RIGHT);
    GridBagConstraints gbc;

    if (szKey != null)
    {
      String szValue = prefs.getProperty(szKey);
      jtfTemp.setText(szValue);
    }

    gbc = new GridBagConstraints();
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(3, 3, 3, 3);
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.EAST;
    gbl.setConstraints(jlTemp, gbc);
    jpDialog.add(jlTemp);

    gbc = new GridBagConstraints();
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.insets = new Insets(3, 3, 3, 3);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbl.setConstraints(jtfTemp, gbc);

    Dimension size = jtfTemp.getPreferredSize();
    // Widens the field by 200 pixels and keeps the height, e.g. a preferred size of 4x20 becomes
    // 204x20.
    jtfTemp.setPreferredSize(new Dimension(size.width + 200, size.height));

    jpDialog.add(jtfTemp);
  }

  /**
   * The connection dialog manages no files, so there is nothing to add.
   */
  public void augmentBookmarks(Vector bookmarks)
  {
  }

  /**
   * REMAINDER puts the button on its own row, anchored at the lower right.
   */
  private void buildTestConnection(JPanel jpDialog, GridBagLayout gbl)
  {
    JButton jbTemp = new JButton("Test Connection");
    jbTemp.addActionListener(new TestConnectionListener());

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.insets = new Insets(3, 3, 3, 3);
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.SOUTHEAST;
    gbc.gridwidth = GridBagConstraints.REMAINDER;

    gbl.setConstraints(jbTemp, gbc);
    jpDialog.add(jbTemp);
  }
  
  protected String getAuxiliarySuffix()
  {
    return "Verify your DB parameters";
  }

  public String getChosenDir() throws IOException
  {
    return null;
  }
  
  public JPanel getDBPanel()
  {
    return m_jpDBParms;
  }

  protected String getFileBrowserSuffix()
  {
    return "Please specify a PL/SQL template";
  }

  public String getJDBCProtocol()
  {
    String jdbcProt = (String)m_jcbDbJDBCProtocol.getSelectedItem();
    String result = "jdbc:oracle:thin";
    // "JDBC OCI Driver" maps to "jdbc:oracle:oci8" and any other entry to "jdbc:oracle:thin"; the
    // labels must match those added in initDBParms.
    if (jdbcProt.equals("JDBC OCI Driver")) result = "jdbc:oracle:oci8";
    return result;
  }

  public String getPassword()
  {
    // JPasswordField hands back a char array; it is turned into a String for the preferences and
    // the adapter.
    return new String(m_jpfPassword.getPassword());
  }
  /**
   * The factory never uses this for the connection dialog; it returns "Yes" instead.
   */
  public String getSelectedItem()
  {
    return null;
  }
  public String getService()
  {
    return m_jtfService.getText();
  }
  /**
   * Lets the inner listener pass the dialog itself, since this there names the listener.
   */
  private AnnotatorComplexDialog getThis()
  {
    return this;
  }
  public String getUsername()
  {
    return m_jtfUsername.getText();
  }
  
  /**
   * Called on every showing; the fields are rebuilt and refilled from Preferences, which the
   * factory restores from its backup on Cancel.
   */
  protected void initDBParms(String szTitle)
  {
    GridBagLayout gbl;
    gbl = new GridBagLayout();
    m_jpDBParms = new JPanel(gbl);

    m_jtfUsername = addTextField("Username:", PreferenceConstants.SZ_CONN_USERNAME, m_jpDBParms, gbl);
    m_jtfUsername.setToolTipText("Type in your Database Username");    
    
    m_jpfPassword = addPasswordField("Password:", PreferenceConstants.SZ_CONN_PASSWORD, m_jpDBParms, gbl);
    m_jpfPassword.setToolTipText("Type in your Database Password");
    
    m_jtfService = addTextField("Service:", PreferenceConstants.SZ_CONN_SERVICE, m_jpDBParms, gbl);
    m_jtfService.setToolTipText("Example for: \nThin Driver: host:1521:sid\nThick Driver(OCI): Service Names from TNSNames.ora");

    Enumeration jdbcDrivers;
    String      selName;
    boolean     alphaSort;
    
    Vector jdbcOptions = new Vector();
    // These labels are compared literally in getJDBCProtocol and just below; renaming one needs
    // the same change there.
    jdbcOptions.addElement("JDBC OCI Driver");
    jdbcOptions.addElement("JDBC Thin Driver");
    selName = null;
    alphaSort = false;    
    jdbcDrivers = jdbcOptions.elements();
    
    m_jcbDbJDBCProtocol = addComboBox("JDBC Driver:", jdbcDrivers, selName, alphaSort, m_jpDBParms, gbl);
    // A stored thin prefix, in any letter case, selects the thin entry; every other stored value
    // selects OCI.
    if (Preferences.getPrefs().getProperty(PreferenceConstants.SZ_CONN_JDBCPROT).equalsIgnoreCase("jdbc:oracle:thin"))
       m_jcbDbJDBCProtocol.setSelectedItem("JDBC Thin Driver");
    else
       m_jcbDbJDBCProtocol.setSelectedItem("JDBC OCI Driver");
       
    buildTestConnection(m_jpDBParms, gbl);

    TitledBorder titledBorder;
    titledBorder = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black),
                                                    new StringBuffer(" ").append(szTitle).append(" ").toString());
    m_jpDBParms.setBorder(titledBorder);
  }
  
  protected void initPrivate(AnnotatorFileList fl, String szTitle)
  {
    
    initDBParms(szTitle);
    
    // init may run many times on the same instance, so old children are cleared before the new
    // panel is added.
    removeAll();
    setLayout(new BorderLayout());
    add(m_jpDBParms, BorderLayout.NORTH);    
    
  }
  private boolean isVisible(JPanel jpTemp)
  {
    // null safe
    return (jpTemp == null) ? false : jpTemp.isVisible();
  }

  /**
  * Stores the connection parameters entered in this dialog in the <code>Preferences</code> singleton.
  */
  public void markGUIState()
  {
    Preferences prefs = Preferences.getPrefs();

    prefs.setProperty(PreferenceConstants.SZ_CONN_USERNAME, m_jtfUsername.getText());
    prefs.setProperty(PreferenceConstants.SZ_CONN_PASSWORD, new String(m_jpfPassword.getPassword()));
    prefs.setProperty(PreferenceConstants.SZ_CONN_SERVICE, m_jtfService.getText());
    // Stores the URL prefix rather than the combo label, which is the form initDBParms compares
    // against.
    prefs.setProperty(PreferenceConstants.SZ_CONN_JDBCPROT, this.getJDBCProtocol());
  }

  public void removeAdditions()
  {
    
  }
  
  public void writeToFileList(AnnotatorFileList fl)
  {
    //AnnotatorDBDialog in Connection Dialog, no writing to File List
  }
  
  private class TestConnectionListener implements ActionListener
  {
  TestConnectionListener()
    {
    }

  public void actionPerformed(ActionEvent ae)
  {
    String          usr, pwd, servicename, jdbcUrl;
    JDBCAdapter     dba;
    
    usr = AnnotatorDBDialog.this.getUsername();
    pwd = AnnotatorDBDialog.this.getPassword();
    servicename = AnnotatorDBDialog.this.getService();
    jdbcUrl = AnnotatorDBDialog.this.getJDBCProtocol();
    
    // The connection is opened and closed at once; only success or an SQLException is reported.
    dba = new JDBCAdapter(usr, pwd, servicename, jdbcUrl);

    Component           parent = AnnotatorDBDialog.this.m_jpDBParms.getTopLevelAncestor();
    try
    {
      parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      dba.initConnection();
      dba.closeConnection();
      // Reset before the message is shown so the busy cursor is not left up while the user reads
      // it; finally resets it on every path, including exceptions other than SQLException.
      parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      AnnotatorDBDialog.this.m_model.showDialog(this, "Oracle connection opened", AnnotatorDBDialog.this.getThis());
    }
    catch (SQLException e)
    {
      AnnotatorException aeConnection = new AnnotatorException("Error opening Oracle connection.", e);
      AnnotatorDBDialog.this.m_model.notifyError(this, aeConnection, "Annotator Engine Error");
    }
    finally
    {
      parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }
}
}

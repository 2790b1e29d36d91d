/*
 * Lets the user edit database connection preferences (user name, password, service and JDBC driver
 * type) and a default PL/SQL template file, and can test a connection using the values as typed.
 * buildPanel creates every field, stacking a login group, a connection group with a test button,
 * and a template group. ok and preShow read those fields, so buildPanel must have run before
 * either is called. The driver choice is stored as a JDBC URL prefix: ok turns the combo label
 * into the prefix, and preShow turns the stored prefix back into a combo index.
 */
package oracle.ord.media.annotator.gui.prefs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.gui.AnnotatorGUIModel;
import oracle.ord.media.annotator.handlers.db.JDBCAdapter;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;

/**
 * <b>Description:</b><br>
 * This class implements a AnnotatorPrefsPanel for database preferences.<br>
 */

public class DatabasePrefsPanel extends AnnotatorPrefsPanel
{
   // JTextFields to hold user data.
   private JTextField      m_jtfUserName;
   private JTextField      m_jtfPassword;
   private JTextField      m_jtfDbService;
   private JTextField      m_jtfOFM;

   // JComboBox to hold user data
   private JComboBox       m_jcbDbJDBCProtocol;

   // The user interface panel
   private JPanel          m_jp;


   public DatabasePrefsPanel(AnnotatorGUIModel model,
                     JComponent c, Preferences prefs)
   {
      super(model, c, prefs);
   }

   /*
    * ==============
    * Public Methods
    * ==============
    */

   public String getPanelTitle()
   {
      return "Database";
   }

   public String getPanelTooltip()
   {
      return "Oracle8i Database Connection Settings";
   }

   public void ok()
   {
      // Any label other than "JDBC OCI Driver" maps to the thin prefix, so the label "JDBC Thin
      // Driver" stores "jdbc:oracle:thin".
      String sz_tmp = (String)m_jcbDbJDBCProtocol.getSelectedItem();
      String sz = "jdbc:oracle:thin";
      if (sz_tmp.equals("JDBC OCI Driver"))
         sz = "jdbc:oracle:oci8";
      m_prefs.setProperty(PreferenceConstants.SZ_CONN_JDBCPROT, sz);

      super.ok();

      // The template field's text is passed to the model as the OFM file after super.ok() has run;
      // an empty field passes an empty string.
      m_model.setOFMFile(this, m_jtfOFM.getText());
      return;
   }

   public void preShow()
   {
      super.preShow();
      // Indexes 0 and 1 follow the order in which buildConnection adds the labels, so reordering
      // that vector must be matched here; any stored value other than "jdbc:oracle:oci8" selects
      // the thin driver.
      if (m_prefs.getProperty(PreferenceConstants.SZ_CONN_JDBCPROT)
          .equals("jdbc:oracle:oci8"))
      {
         m_jcbDbJDBCProtocol.setSelectedIndex(0);
      }
      else
         m_jcbDbJDBCProtocol.setSelectedIndex(1);
   }

   /*
    * ===============
    * Private Methods
    * ===============
    */
   /**
    * Builds the panel to let the user enter his username and password for
    * the database connection.
    */
   private JPanel buildAuthentication()
   {
      Border      b = BorderFactory.createEtchedBorder();
      GridBagLayout gbl = new GridBagLayout();
      JPanel pnl = new JPanel(gbl);
      m_jtfUserName  = addTextField("User name:",
                                    PreferenceConstants.SZ_CONN_USERNAME,
                                    pnl, gbl);
      m_jtfUserName.setToolTipText("Type in your Database Username");
      m_jtfPassword  = addPasswordField("Password: ", 
                                      PreferenceConstants.SZ_CONN_PASSWORD, pnl, gbl);
      m_jtfPassword.setToolTipText("Type in your Database Password");
      pnl.setBorder(BorderFactory.createTitledBorder(b, " Login "));

      return pnl;
   }


   /**
    * Builds the panel to let the user enter service name
    * for the database connection.
    */
   private JPanel buildConnection()
   {
      Border      b = BorderFactory.createEtchedBorder();
      GridBagLayout gbl = new GridBagLayout();
      JPanel pnl = new JPanel(gbl);
      m_jtfDbService = addTextField("Service:", 
                                    PreferenceConstants.SZ_CONN_SERVICE,
                                    pnl, gbl);
      m_jtfDbService.setToolTipText("Example for: \nThin Driver: host:1521:sid\nThick Driver(OCI): Service Names from TNSNames.ora");
      // combo box for jdbc protocol
      Vector v = new Vector();
      // The OCI label must stay first and the thin label second, because preShow selects the
      // driver by index.
      v.addElement("JDBC OCI Driver");
      v.addElement("JDBC Thin Driver");
      m_jcbDbJDBCProtocol = addComboBox("JDBC Driver:", v.elements(),
                                        null, false, pnl, gbl);
      // Build Test Buttons.
      buildTestConnection(pnl, gbl);
      pnl.setBorder(BorderFactory.createTitledBorder(b, " Database Connection "));
      return pnl;
   }

   //
   // Tests a connection with the values currently in the fields.
   //
   private class TestConnectionListener implements ActionListener
   {
      public void actionPerformed(ActionEvent evt)
      {
         // The listener reads the live field contents rather than the stored preferences, so it
         // tests values that ok may not have saved yet.
         String szUser = m_jtfUserName.getText();
         String szPass = m_jtfPassword.getText();
         String szDbService = m_jtfDbService.getText();
         String sz_tmp = (String)m_jcbDbJDBCProtocol.getSelectedItem();
         String szJDBCProt = "jdbc:oracle:thin";

         // This is the same label-to-prefix mapping as in ok; for example, "JDBC OCI Driver" gives
         // "jdbc:oracle:oci8".
         if (sz_tmp.equals("JDBC OCI Driver"))
            szJDBCProt = "jdbc:oracle:oci8";

         JDBCAdapter daoConn = new JDBCAdapter(szUser, szPass, 
                                               szDbService, szJDBCProt);
         // The cursor is set on the top-level window, so the wait cursor shows over the whole
         // dialog while the connection is attempted.
         Component comp = 
            m_jcParent.getTopLevelAncestor();

         try
         {
            Cursor cursor = new Cursor(Cursor.WAIT_CURSOR);
            comp.setCursor(cursor);
            // The connection is opened and closed at once, which only checks that the user,
            // password, service and driver work; no connection is kept.
            daoConn.initConnection();
            daoConn.closeConnection();
            comp.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            m_model.showDialog(this, "Oracle connection opened", m_jp);
         }
         catch (SQLException excp)
         {
            AnnotatorException aeConnection =
               new AnnotatorException("Error opening Oracle connection.", excp);
            // A failed connection is reported through the model's error notifier, wrapped with the
            // SQLException as its cause.
            m_model.notifyError(this, aeConnection, "Annotator Engine Error");
         }
         finally
         {
            // The finally block also resets the cursor when the connection fails, including for
            // exceptions other than SQLException that leave the listener.
            comp.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
         }
      }
   }

   /**
    *  Adds a JButton to the panel for testing the connection with the information
    *  in the fields.
    */
   private void buildTestConnection(JPanel pnl, GridBagLayout gbl)
   {
      JButton btnTestConnection = 
         new JButton("Test Connection");
      // Each button gets its own listener, which reads the panel's fields when the button is
      // clicked.
      btnTestConnection.addActionListener(new TestConnectionListener());
      GridBagConstraints cnst = new GridBagConstraints();
      cnst.weightx = 0;
      cnst.weighty = 0;
      cnst.insets = new Insets( 3, 3, 3, 3 );
      cnst.fill = GridBagConstraints.NONE;
      cnst.anchor = GridBagConstraints.SOUTHEAST;
      // REMAINDER ends the grid row. With fill NONE and anchor SOUTHEAST, the button keeps its
      // natural size in the lower right of its cell.
      cnst.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(btnTestConnection, cnst);
      pnl.add(btnTestConnection);
   }

   private JPanel buildTemplateSelection()
   {
      Border b = BorderFactory.createEtchedBorder();
      GridBagLayout gbl = new GridBagLayout();
      JPanel pnl = new JPanel(gbl);
      m_jtfOFM = addFileField("Default PL/SQL Template:", 
                           PreferenceConstants.SZ_CONN_DEF_OFM,
                           pnl, gbl, OFM_FILES);
      pnl.setBorder(BorderFactory.createTitledBorder(b, " Default PL/SQL Template "));
      return pnl;
   }

   /**
    * Builds the user interface for the DatabasePrefsPanel class.
    * @return A JPanel containing the user interface.
    */
   public JPanel buildPanel()
   {
      GridBagLayout gbl = new GridBagLayout();
      // m_jp is kept in a field because the test listener uses it as the parent of its success
      // dialog.
      m_jp = new JPanel(gbl);
      JPanel pnlAuthentication   = buildAuthentication();
      JPanel pnlConnection       = buildConnection();
      JPanel pnlTemplateSelection = buildTemplateSelection();
      // Construct view part
      addPanel(pnlAuthentication, gbl, m_jp);
      addPanel(pnlConnection, gbl, m_jp);
      addPanel(pnlTemplateSelection, gbl, m_jp);
      // Construct another panel and thus add vertical space among panels
      BorderLayout bl = new BorderLayout();
      bl.setVgap(10);
      JPanel pnl = new JPanel(bl);
      // Placing the grid in the NORTH region keeps it at its preferred height at the top, instead
      // of stretching it to fill the space.
      pnl.add(m_jp, BorderLayout.NORTH);
      return pnl;
   }

}

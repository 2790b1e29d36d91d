/*
 * A wizard step that builds a row-selection query (SELECT, FROM, WHERE) against the table chosen
 * earlier in the wizard, and tests how many rows it matches. jpInit builds the widgets once.
 * beforePanel reloads the column list for the wizard's current table and fills the query fields,
 * either with defaults that use the table's first letter as alias or with values saved in the
 * wizard. afterPanel writes the three fields back. Clicking a column row appends an aliased column
 * to the WHERE text, and the Count button runs a COUNT query whose one-row result arrives through
 * useResultSet and decides whether the wizard may finish.
 */
package oracle.ord.media.annotator.gui.dbwizard;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import oracle.ord.media.annotator.handlers.db.ResultSetClient;

public class CriteriaPanel extends WizardPanel implements ResultSetClient
{
  private DefaultListModel     m_lmListColumns    = new DefaultListModel();
  /**
   * Model behind the column table; setupTable creates it and repopulateTable refills it for each
   * table.
   */
  myTableModel  m_tmColumns;
  private JTable               m_jtColumns;
  private JLabel               m_jlInstruction;
  private int                  m_iTableSelectedIndex;
  /**
   * Set from the wizard in beforePanel; its first character is the alias used in the default
   * SELECT/FROM text and in WHERE snippets added by clicks.
   */
  String                       m_szTable          = null;
  /**
   * The initial SELECT, FROM, WHERE, count and button instances are replaced in jpInit by the
   * components actually placed in the form.
   */
  private JTextField           m_jtfSELECT        = new JTextField();
  private JTextField           m_jtfFROM          = new JTextField();
  JTextArea             m_jtaWHERE         = new JTextArea();
  /**
   * Read-only display of the last row count; isFinishEnabled parses this text.
   */
  private JTextField           m_jtfTestQuery     = new JTextField();
  private JButton              m_jbTestQuery      = new JButton();
  private JTextArea            m_jtaInfo;
  /**
   * One layout shared by the form; the four constraint objects are configured in makeGridBag
   * before any add helper uses them.
   */
  private GridBagLayout        m_gblCurr          = new GridBagLayout();
  private GridBagConstraints   m_gbcLabel         = new GridBagConstraints();
  private GridBagConstraints   m_gbcField         = new GridBagConstraints();
  private GridBagConstraints   m_gbcArea          = new GridBagConstraints();
  private GridBagConstraints   m_gbcButton        = new GridBagConstraints();

  /** 
   * Creates a new <code>CriteriaPanel</code> instance.
   * 
   * 
   * @param dbWizard an <code>AnnotatorDBWizard</code> value
   */
  public CriteriaPanel(AnnotatorDBWizard dbWizard)
  {
    super(dbWizard);
  }

  /**
   * Adds the Count button, a trailing label and the read-only count field; the field's REMAINDER
   * width ends the row, so all three share one grid row.
   */
  private void addBottomRow(JPanel jPanel,
                            String caption,
                            String binfo)
  {
    JLabel jLabel = new JLabel(binfo);
    m_jbTestQuery = new JButton(caption);
    m_gblCurr.setConstraints(jLabel, m_gbcLabel);
    m_gblCurr.setConstraints(m_jbTestQuery, m_gbcButton);
    jPanel.add(m_jbTestQuery);
    jPanel.add(jLabel);
    m_jbTestQuery.addActionListener(new ActionListener()
        { 
          public void actionPerformed (ActionEvent ae)
          { 
            fireQuery();
          }
        });

    m_jtfTestQuery = new JTextField();
    m_jtfTestQuery.setEditable(false);
    m_gblCurr.setConstraints(m_jtfTestQuery, m_gbcField);
    jPanel.add(m_jtfTestQuery);
  }

  /**
   * Adds a label and a text area that fills both directions and ends the grid row, so the pair
   * forms one row; makeGridBag must have run first.
   */
  private JTextArea addTextArea(JPanel jPanel,
                                String exStr)
  {
    JLabel jLabel = new JLabel(exStr);
    m_gblCurr.setConstraints(jLabel, m_gbcLabel);
    jPanel.add(jLabel);
    JTextArea jArea = 
      new JTextArea(10,3);
    m_gblCurr.setConstraints(jArea, m_gbcArea);
    jPanel.add(jArea);
    return jArea;
  }

  /**
   * Adds a label and a horizontally stretching text field that ends the grid row, giving one
   * label/field pair per row.
   */
  private JTextField addTextField(JPanel jPanel,
                                  String exStr)
  {
    JLabel jLabel = new JLabel(exStr);
    m_gblCurr.setConstraints(jLabel, m_gbcLabel);
    jPanel.add(jLabel);
    JTextField jField = new JTextField();
    m_gblCurr.setConstraints(jField, m_gbcField);
    jPanel.add(jField);
    return jField;
  }

  /**
   * Copies the three query parts to the wizard exactly as typed.
   */
  protected void afterPanel() throws Exception
  {
    m_dbWizard.setSelect(m_jtfSELECT.getText());
    m_dbWizard.setFrom(m_jtfFROM.getText());
    m_dbWizard.setWhere(m_jtaWHERE.getText());
  }

  /**
   * Needs a table name from the wizard and throws without one. The column list is rebuilt before
   * the first row is selected, and loadPersistentData runs after m_szTable is set because it
   * derives the alias from it.
   */
  protected void beforePanel() throws Exception
  {
    m_szTable = m_dbWizard.getTable();

    if(m_szTable != null)
    {
      repopulateTable();
    } else
    {
      throw(new Exception("No Table Name given"));
    }
    loadPersistentData();
    m_jtColumns.getSelectionModel().setSelectionInterval(0, 0);
  }

  /**
   * Wraps the fields in a count query, e.g. SELECT "E.ID", FROM "EMP E", WHERE "E.ID = 1" gives
   * "SELECT COUNT(E.ID) FROM         EMP E WHERE        E.ID = 1"; the extra spaces do not matter
   * to SQL.
   */
  private void fireQuery()
  {
    StringBuffer qry_sb = new StringBuffer("SELECT COUNT(").
      append(m_jtfSELECT.getText()).append(") ").
      append("FROM         ").
      append(m_jtfFROM.getText()).append(" ").
      append("WHERE        ").
      append(m_jtaWHERE.getText());

    try
    {
      StringReader sr = new StringReader(qry_sb.toString());
      // The text goes through the model's preprocess step with this panel as client;
      // executeInSingleStatements then hands results to useResultSet.
      String preproc_qry =
        m_dbWizard.getModel().preprocess(this, sr);
      m_dbWizard.getJDBCAdapter().executeInSingleStatements(preproc_qry, this);
      // Rolls back on the wizard's connection so the test query leaves no open transaction.
      m_dbWizard.getJDBCAdapter().getConnection().rollback();
    }
    catch(SQLException qe)
    {
      // On failure the wizard reports the error and disables Finish, and "0" makes isFinishEnabled
      // return false as well.
      m_dbWizard.errorOccured(qe, "Counting rows failed");
      m_dbWizard.setFinishEnabled(false);
      m_jtfTestQuery.setText("0");
    }
  }

  /**
   * True only when the count field holds a number above zero: "3" gives true, "0" gives false, and
   * a missing field (before jpInit) or blank text gives false.
   */
  public boolean isFinishEnabled()
  {
    if(m_jtfTestQuery == null)
    {
      return(false);
    }
    String tmpStr = m_jtfTestQuery.getText();
    return((tmpStr == null || tmpStr.trim().length() == 0) ? 
           false : Integer.valueOf(tmpStr).intValue() > 0);
  }
  
  /**
   * Constraints are set up first because the add helpers read them, then the column table, then
   * the form. SELECT is disabled, so only loadPersistentData sets its text.
   */
  public void jpInit() throws Exception
  {
    makeGridBag();

    setupTable();
    Container ann_cont = 
      addHeader("Row Selection", new String("Specify the criteria for finding the row and object into\nwhich the upload will take place, by selecting the needed\ncolumns in the table to help build the WHERE clause\n"), 
                null, 
                null, 
                null, 
                null, null);

    Container panel = new JPanel(new BorderLayout());

    // Column table scrolls on the west side, and the query form takes the centre.
    JScrollPane jScroll = new JScrollPane(m_jtColumns);
    panel.add(jScroll, BorderLayout.WEST);

    JPanel jp = new JPanel(m_gblCurr);
    jp.setPreferredSize(new java.awt.Dimension(280, 150));

    m_jtfSELECT = addTextField(jp, "SELECT");
    m_jtfFROM = addTextField(jp, "FROM");
    m_jtaWHERE = addTextArea(jp, "WHERE");
    addBottomRow(jp, "Count", " matching rows");
    panel.add(jp, BorderLayout.CENTER);

    m_jtfSELECT.setEnabled(false);
    ann_cont.add(panel);
    add(ann_cont);
    m_iTableSelectedIndex = -1;
  }

  /**
   * Sets defaults, then replaces each field with the wizard's saved value when it is non-null. For
   * example, table EMP with wizard column PHOTO gives SELECT "E.PHOTO" and FROM "EMP E"; WHERE has
   * no default.
   */
  private void loadPersistentData()
  {
    String ideal_alias = m_szTable.substring(0, 1);
    m_jtfSELECT.setText(new 
                        StringBuffer(String.valueOf(ideal_alias)).
                        append(".").
                        append(m_dbWizard.getColumn()).toString());

    m_jtfFROM.setText(new 
                      StringBuffer(String.valueOf(m_szTable)).
                      append(" ").
                      append(ideal_alias).toString());
    String szSelect = m_dbWizard.getSelect();
    String szFrom = m_dbWizard.getFrom();
    String szWhere = m_dbWizard.getWhere();
    if(szSelect != null)
    {
      m_jtfSELECT.setText(szSelect);
    }
    if(szFrom != null)
    {
      m_jtfFROM.setText(szFrom);
    }
    if(szWhere != null)
    {
      m_jtaWHERE.setText(szWhere);
    }
  }

  private void makeButton(JPanel jPanel, JButton jButton)
  {
    makeComponent(jPanel, m_gbcButton, jButton);
  }

  private void makeComponent(JPanel jPanel, GridBagConstraints gbcData, 
                             JComponent jComponent)
  {
    m_gblCurr.setConstraints(jComponent, gbcData);
    jPanel.add(jComponent);
  }

  private void makeDefault(JPanel jPanel, JComponent jComponent)
  {
    makeComponent(jPanel, m_gbcField, jComponent);
  }

  private void makeField(JPanel jPanel, JTextField jField)
  {
    makeComponent(jPanel, m_gbcField, jField);
  }

  /**
   * The later fill of NONE overrides the earlier HORIZONTAL, so labels keep their natural size,
   * anchored east in one cell. Fields and areas take the rest of the row and absorb extra space
   * (areas in both directions), and buttons size like labels.
   */
  private void makeGridBag()
  {
    m_gbcLabel.fill = GridBagConstraints.HORIZONTAL;
    m_gbcLabel.weightx = 0.0;
    m_gbcLabel.weighty = 0.0;
    m_gbcLabel.gridwidth = 1;
    m_gbcLabel.ipadx = 5;
    m_gbcLabel.ipady = 0;
    m_gbcLabel.anchor = GridBagConstraints.EAST;
    m_gbcLabel.fill = GridBagConstraints.NONE;

    m_gbcButton.weightx = 0.0;
    m_gbcButton.weighty = 0.0;
    m_gbcButton.fill = GridBagConstraints.NONE;
    m_gbcButton.gridwidth = 1;
    m_gbcButton.anchor = GridBagConstraints.EAST;

    m_gbcField.weightx = 0.5;
    m_gbcField.weighty = 0.5;
    m_gbcField.ipady = 0;
    m_gbcField.fill = GridBagConstraints.HORIZONTAL;
    m_gbcField.gridwidth = GridBagConstraints.REMAINDER;

    m_gbcArea.weightx = 0.5;
    m_gbcArea.weighty = 0.5;
    m_gbcArea.ipady = 0;
    m_gbcArea.fill = GridBagConstraints.BOTH;
    m_gbcArea.gridwidth = GridBagConstraints.REMAINDER;
  }

  private void makeLabel(JPanel jPanel, JLabel jLabel)
  {
    makeComponent(jPanel, m_gbcLabel, jLabel);
  }

  /**
   * The row count is read once before the loop because removing row 0 shrinks the table. The
   * adapter's flat list is then consumed in groups of three: type code, type name, column name.
   */
  private void repopulateTable() throws Exception
  {
    int rcnt = m_jtColumns.getRowCount();
    for(int i = 0; i < rcnt; i++)
    {
      m_tmColumns.removeRow(0);
    }
    Vector duple = m_dbWizard.getJDBCAdapter().getColumnNames(m_szTable);
    Enumeration enumeration = duple.elements();
    // column data comes as consecutive triples
    while(enumeration.hasMoreElements())
    {
      Vector dupleRow = new Vector();
      String szColumnType = (String) enumeration.nextElement();
      String szTypeName = (String) enumeration.nextElement();
      String szColumnName = (String) enumeration.nextElement();
      dupleRow.addElement(szColumnType);
      dupleRow.addElement(szTypeName);
      dupleRow.addElement(szColumnName);
      dupleRow.addElement("");
      m_tmColumns.addRow(dupleRow);
    }
  }

  /**
   * A single click on a row appends alias, dot, column name and a space to the WHERE text. For
   * example, clicking NAME for table EMP turns "E.ID = 1 AND " into "E.ID = 1 AND E.NAME ". Clicks
   * outside any row (rowAtPoint gives -1) are ignored.
   */
  private void setupListeners()
  {
    final JTable jTable = m_jtColumns;
    jTable.addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        { 
          Point p = new Point(e.getX(), e.getY());
          int rw = jTable.rowAtPoint(p);
          if(e.getClickCount() == 1 && rw != -1)
          {
            // The alias is recomputed from m_szTable at click time, so it follows the table set by
            // the latest beforePanel.
            String ideal_alias = m_szTable.substring(0, 1);
            String cltnm = (String) m_tmColumns.getValueAt(rw, 2);
            m_jtaWHERE.setText(new 
                               StringBuffer(String.valueOf(m_jtaWHERE.
                                                           getText()))
                               .append(ideal_alias).append(".").
                               append(cltnm).
                               append(" ").toString());
          }
        }
      });
  }

  /**
   * Builds the three-column model and the table. The click listener is attached here, so each
   * table built by jpInit gets one.
   */
  private void setupTable()
  {
    m_tmColumns = new myTableModel(this);
    m_tmColumns.addColumn(new String("Column Type"));
    m_tmColumns.addColumn(new String("Column Type Name"));
    m_tmColumns.addColumn(new String("Column Name"));
    m_jtColumns = new JTable(m_tmColumns);
    setupListeners();
    Dimension dim = new Dimension(200, 150);
    m_jtColumns.setPreferredScrollableViewportSize(dim);
    m_jtColumns.setRowSelectionAllowed(true);
  }

  /**
   * Reads column 1 of the first row of the count query. A count above zero enables Finish. SQL
   * errors are printed and show "0", which isFinishEnabled treats as false.
   */
  public void useResultSet(ResultSet rs)
  {
    try
    {
      rs.next();
      int cnt = rs.getInt(1);
      m_dbWizard.setFinishEnabled(cnt > 0);
      m_jtfTestQuery.setText(String.valueOf(cnt));
    }
    catch(SQLException e)
    {
      e.printStackTrace();
      m_jtfTestQuery.setText("0");
    }
  }

  /**
   * Makes every cell read-only, so clicks only select rows and feed the WHERE text.
   */
  static class myTableModel extends DefaultTableModel 
    {
      private final CriteriaPanel panel ;
      
      public myTableModel (CriteriaPanel p)
      {
        panel = p ;
      }

      public boolean isCellEditable (int row, int col) 
      {
        //Note that the data/cell address is constant,
        //no matter where the cell appears onscreen.
        return false ;
      } 
    }
}

package oracle.ord.media.annotator.gui.dbwizard;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Wizard step that lists the columns of the chosen table matching the current ORD type, and
 * records the one selected.
 */
public class ColumnPanel extends WizardPanel {

  private DefaultListModel m_lmListColumns;
  private JList            m_jlColumns;
  private JLabel           m_jlInstruction;
  private JPanel           m_jpMain;
  private JTextArea        m_jtaInfo;

  // Constructor
  public ColumnPanel(AnnotatorDBWizard dwDB) {
    super(dwDB);

    // Preinstantiate some fundamental guys
    m_lmListColumns = new DefaultListModel();
    m_jlColumns = new JList(m_lmListColumns);

  }

  /**
   * Process user-entered COLUMN field
   *
   * @exception Exception if anything breaks down
   */
  protected void afterPanel() throws Exception {

    // Get column name and table name; the table's first letter is its alias
    String szColumn = (String)m_jlColumns.getSelectedValue();
    String szTable = m_dbWizard.getTable();
    // The table's first character is used as its alias. For table "MEDIA" and column "IMG", SELECT
    // becomes "M.IMG" and FROM becomes "MEDIA M". An empty table name throws here.
    String szAlias = String.valueOf(szTable.charAt(0));
    m_dbWizard.setColumn(szColumn);
    m_dbWizard.setSelect(new StringBuffer(szAlias).append(".").
      append(szColumn).toString());
    m_dbWizard.setFrom(new StringBuffer(szTable).append(" ").append(szAlias).
      toString());

    return;

  }

  /**
   * Compile list of columns to be displayed
   *
   * @exception Exception When list acquisition fails
   */
  protected void beforePanel() throws Exception {

    initButtons();

    // Set text in information pane
    String szORDType = m_dbWizard.getORDType();
    // Relies on addHeader having returned a WizardHeader. The cast fails otherwise.
    WizardHeader wh = (WizardHeader)m_jpMain;
    wh.setInfoPanel(multiLabel(new StringBuffer(
      "Choose the column to upload the media data\n" +
        "All Columns listed below are of type ").
      append(szORDType).toString()));

    // Set list from last search request
    m_jlColumns.setListData(m_dbWizard.getColumns());
    String szPrevSelection = m_dbWizard.getColumn();
    if (szPrevSelection != null) {
     m_jlColumns.setSelectedValue(szPrevSelection, true);
    }

    return;
  }

  /**
   * Initialize Button panel buttons
   */
  private void initButtons() {
    // Both buttons stay off until a column is selected. The selection listener then turns on one
    // of them.
    m_dbWizard.setNextEnabled(false);
    m_dbWizard.setFinishEnabled(false);
  }

  public void jpInit() throws Exception {

    // Initialize list box
    m_jlColumns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    m_jlColumns.addListSelectionListener(new ListSelectionListener() {

      public void valueChanged(ListSelectionEvent e) {

        // Abort if we get called by something while the listbox is being
        // modified graphically (i.e. disappears for update)
        int iIndex = m_jlColumns.getSelectedIndex();
        // An index of -1 means nothing is selected, for example while the list data is being
        // replaced. Nothing is recorded in that case.
        if (iIndex == -1) return;

        String szSelectedColumn = (String)m_jlColumns.getSelectedValue();
        m_dbWizard.setColumn(szSelectedColumn);

        // Set proper enabled states of buttons
        if( m_dbWizard.isInserting() ) {

          m_dbWizard.setFinishEnabled(true);
          m_dbWizard.setSelect((String)m_jlColumns.getSelectedValue());
          m_dbWizard.setFrom(m_dbWizard.getTable());

        }
        else {
          m_dbWizard.setNextEnabled(true);
        }
      }
    });

    // Start adding components to the main panel
    m_jpMain = addHeader("Column Selection",
                         new String("Choose the column to upload the " +
                                    "media data\n"),
                         null, null, null, null, null);
    JScrollPane jsp = new JScrollPane(m_jlColumns);
    m_jpMain.add(jsp);
    this.add(m_jpMain);
  }
}

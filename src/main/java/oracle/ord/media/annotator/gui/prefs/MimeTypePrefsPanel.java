package oracle.ord.media.annotator.gui.prefs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.gui.AnnotatorGUIModel;
import oracle.ord.media.annotator.handlers.utils.MimeMap;
import oracle.ord.media.annotator.handlers.utils.MimeTypeMap;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.VectorSorter;

/**
 * Provides the logic necessary for configuring MIME type mappings for
 * the Annotator.  This wraps around the MimeMap and MimeTypeMap classes in
 * the handlers package.
 */
public class MimeTypePrefsPanel extends AnnotatorPrefsPanel {
  private MimeMap m_mm;
  private MimeTypeMap m_mtm;
  private Vector m_vctMimeTypes = new Vector();
  private JTable m_jtMime;
  private MimeTableModel m_tmMime;
  private MimeTypeSelectionListener m_mtsl;

  /**
   * Builds a new MimeTypePrefsPanel for the given AnnotatorGUIModel with the
   * given parent JComponent and Preferences.
   *
   * @param aguim     The AnnotatorGUIModel to which the panel belongs.
   * @param frmOwner  The parent to which the panel belongs.
   * @param pfs       The Preferences to which the panel is bound.
   */
  public MimeTypePrefsPanel(AnnotatorGUIModel aguim,
                          JComponent frmOwner, Preferences pfs) {
    super(aguim, frmOwner, pfs);
    m_mm = null;
    m_mtm = null;
  }

  /**
   * Creates and packs into a JPanel with the add, remove, and change buttons
   * for this panel.
   *
   * @return  The JPanel including all the buttons for this panel.
   */
  private JPanel buildButtons() {
    JPanel jp = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
    JButton addButton = new JButton("Add...");
    JButton removeButton = new JButton("Remove");
    JButton changeButton = new JButton("Change...");
    jp.add(addButton);
    jp.add(removeButton);
    jp.add(changeButton);
    addButton.addActionListener(new AddActionListener());
    removeButton.addActionListener(new RemoveActionListener());
    changeButton.addActionListener(new ChangeActionListener());
    return jp;
  }

  /**
   * Path through routine to setup all the components of the panel and return.
   *
   * @return  The JPanel newly constructed from the mime-type preferences
   */
  public JPanel buildPanel() {
    BorderLayout bl = new BorderLayout();
    bl.setVgap(5);
    bl.setHgap(5);
    JPanel jpToReturn = new JPanel(bl);
    jpToReturn.add(new JPanel(), BorderLayout.NORTH);
    jpToReturn.add(new JPanel(), BorderLayout.EAST);
    jpToReturn.add(buildTable(), BorderLayout.CENTER);
    jpToReturn.add(new JPanel(), BorderLayout.WEST);
    jpToReturn.add(buildButtons(), BorderLayout.SOUTH);
    // The row vector must be filled before the panel is shown. The table reads the model only when
    // it paints.
    populateTable();
    return jpToReturn;
  }

  /**
   * Builds and sets the default values for the mime-type table.
   *
   * @return The scroll pane holding the mime-type table.
   */
  private JScrollPane buildTable() {
    // The model keeps a reference to this panel and reads its vector and maps on each call. It
    // never copies them.
    m_tmMime = new MimeTableModel(this);
    m_jtMime = new JTable(m_tmMime);
    m_mtsl = new MimeTypeSelectionListener();
    m_jtMime.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    m_jtMime.setPreferredScrollableViewportSize(new Dimension(400, 200));
    m_jtMime.addMouseListener(new MimeTableMouseListener(this));
    ListSelectionModel rowSM = m_jtMime.getSelectionModel();
    rowSM.addListSelectionListener(m_mtsl);
    return new JScrollPane(m_jtMime);
  }
  
  /**
   * Produces the title of where the mime-type preferences panel lies in the
   * tree of all the various preferences panels.
   *
   * @return  The title of the mime-type preferences panel
   */
  public String getPanelTitle() {
    return "Mime-Types";
  }

  /**
   * Returns the tool tip to be used by the preference panel
   */
  public String getPanelTooltip() {
    return "Annotation, Parser, and Player settings for mime-type";
  }

  /**
   * Stores the edited MimeMap in the model and saves the MimeMap and the
   * MimeTypeMap.
   */
  public void ok() {
    // The model gets the new map before saving, so a failed save still leaves the settings active
    // for this session, as the error message says.
    m_model.setMimeMap(m_mm);
    try {
      m_mm.saveMIMEMappings();
    } catch (IOException ioe) {
      AnnotatorException ae = new AnnotatorException(
          "Cannot Save MimeMap. New settings will stay valid for this session.",
          ioe);
      m_model.notifyError(this, ae, "File Save Error");
    }

    // Each save has its own try block, so a failed MimeMap save does not stop the MimeTypeMap
    // save.
    try {
      m_mtm.saveMimeTypeMap();
    } catch (IOException ioe) {
      AnnotatorException ae = new AnnotatorException(
          "Cannot Save MimeTypeMap. New settings will not be used.", ioe);
      m_model.notifyError(this, ae, "File Save Error");
    }
  }

  /**
   * Populates the Mime Table with initial data.  The entire table is readonly
   * so editing is impossible.
   */
  private void populateTable() {
    //Work on a clone of the MimeMap so changes can be previewed
    m_mm = (MimeMap)m_model.getMimeMap().clone();

    //Need to get the MimeType/File Extensions
    try {
      // If this fails, m_mtm is not replaced. While it is null, every cell of the table shows
      // empty.
      m_mtm = new MimeTypeMap();
    } catch (AnnotatorException ae) {
      //Could not get MimeTypeMap, so post an error
      ae = new AnnotatorException("Cannot open MimeTypeMap", ae);
      m_model.notifyError(this, ae, "File Open Error");
    }

    // The row list is rebuilt from scratch in sorted order on each call, so repeated calls never
    // duplicate rows.
    m_vctMimeTypes.removeAllElements();
    Enumeration enumMT = VectorSorter.sortStringVector(m_mm.getMimeTypes());
    while(enumMT.hasMoreElements()) {
      String szMimeType = (String)enumMT.nextElement();
      m_vctMimeTypes.addElement(szMimeType);
    }    
  }
  
  public void preShow(){
    // Reloading here throws away unsaved edits from an earlier showing. The table then redraws all
    // rows from the new data.
    populateTable();
    m_tmMime.fireTableDataChanged();
  }

  /**
   * Customized table model for the setup of the Mime Types table.  This table
   * has 5 unmodifiable columns: Mime Type, File Extensions, Annotation,
   * Parser, and Player.  This information is fetched from the MimeMap and
   * the MimeTypeMap.
   */
  private static class MimeTableModel extends AbstractTableModel {
    private final MimeTypePrefsPanel panel;

    public MimeTableModel(MimeTypePrefsPanel panel) {
        this.panel = panel;
    }

    public int getColumnCount() {
      return 5;
    }

    /**
     * Each row is one entry of m_vctMimeTypes, in sorted order.
     */
    public int getRowCount() {
      if (panel.m_vctMimeTypes == null) {
        return 0;
      }
      return panel.m_vctMimeTypes.size();
    }

    public String getColumnName(int col) {
      String name = null;
      switch(col) {
        case 0: name = "Mime-Type"; break;
        case 1: name = "Extensions"; break;
        case 2: name = "Annotation"; break;
        case 3: name = "Parser"; break;
        case 4: name = "Player"; break;
      }
      return name;
    }

    /**
     * Extensions come from the MimeTypeMap; the handler names come from the cloned MimeMap.
     */
    public Object getValueAt(int iRow, int iCol) {
      if (panel.m_vctMimeTypes == null || panel.m_mm == null || panel.m_mtm == null) {
        return null;
      }
      String szMimeType = (String)panel.m_vctMimeTypes.elementAt(iRow);
      Object obj = null;
      switch(iCol) {
        case 0: obj = szMimeType; break;
        case 1: obj = panel.m_mtm.getExtensions(szMimeType); break;
        case 2: obj = panel.m_mm.getAnnotationName(szMimeType); break;
        case 3: obj = panel.m_mm.getParserName(szMimeType); break;
        case 4: obj = panel.m_mm.getPlayerName(szMimeType); break;
      }
      return obj;
    }

    /**
     * All cells are read-only. Changes go only through the Add and Change dialogs.
     */
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public void setValueAt(Object value, int row, int col) {
        //Table is unmodifiable, do nothing.
    }
  }

  /**
   * A listener that listens for changes to which MIME type is currently
   * being focused.  This is important so that if we need to make changes to
   * which MIME type, then we don't have to worry about which is selected.
   */
  private class MimeTypeSelectionListener implements ListSelectionListener {

    //Defaults to the first row when no row is selected
    private int m_iSelectedRow = 0;

    MimeTypeSelectionListener() {
      super();
    }

    /**
     * Returns the index of the selected row.  If no row is selected, it
     * will report the 0th row.
     *
     * @return  The selected row's index
     */
    public int getSelectedIndex() {
      return m_iSelectedRow;
    }

    public void valueChanged(ListSelectionEvent e) {
        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        if (lsm.isSelectionEmpty()) {
            m_iSelectedRow = 0;
        } else {
            // Single selection mode is set on the table, so the lowest selected index is the only
            // selected row.
            m_iSelectedRow = lsm.getMinSelectionIndex();
        }
    }
  }

  /**
   * The Add button's ActionListener.  This will popup a dialog for adding
   * new values
   */
  private class AddActionListener implements ActionListener {
      AddActionListener() {}
      public void actionPerformed(ActionEvent ae){
        // The looked-up type is ignored when adding, because MimeTypeSetting loads settings only
        // in Change mode.
        int selected = m_mtsl.getSelectedIndex();
        String szMimeType = (String)m_tmMime.getValueAt(selected,0);
        new MimeTypeSetting(szMimeType, true);        
      }
  }

  /**
   * The Change button's ActionListener.  This will popup a dialog for changing
   * values.
   */
  private class ChangeActionListener implements ActionListener {
      ChangeActionListener() {}
      public void actionPerformed(ActionEvent ae){
        int selected = m_mtsl.getSelectedIndex();
        String szMimeType = (String)m_tmMime.getValueAt(selected,0);
        new MimeTypeSetting(szMimeType, false);
      }
  }

  /**
   * The Remove button's ActionListener.  This will delete the selected value
   * from the list of currently defined MimeTypes.
   */
  private class RemoveActionListener implements ActionListener {
      RemoveActionListener() {}
      public void actionPerformed(ActionEvent ae){
        Object[] options = {"Yes", "No"};
        int choice = JOptionPane.showOptionDialog(null,
          "Are you sure you want to remove the definition for this mapping?", 
          "Please Confirm", JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
        // Anything but index 0 ("Yes") cancels, including closing the dialog. "No" is the default
        // button.
        if (choice != 0) {
          return;
        }
        int selected = m_mtsl.getSelectedIndex();
        String szMimeType = (String)m_tmMime.getValueAt(selected,0);
        // The type is dropped from both maps and from the row vector, so the table, the extension
        // map and the handler map stay in step.
        m_mtm.removeMimeType(szMimeType);
        m_mm.removeMimeType(szMimeType);
        m_vctMimeTypes.removeElementAt(selected);
        // The delete event goes out first. Rows below the removed one then shift up a place and
        // are redrawn.
        m_tmMime.fireTableRowsDeleted(selected, selected);
        m_tmMime.fireTableRowsUpdated(selected, m_vctMimeTypes.size()-1);
      }
  }

  /**
   * This subclass holds the logic for determining how to display a panel
   * and its components when the user adds a new MIME type to the table or
   * changes one of the MIME type.
   */
  private class MimeTypeSetting {
    private JDialog m_jd;
    private JOptionPane m_jop;
    private JPanel m_jp;
    private GridBagLayout m_gbl;
    private JTextField m_jtfMimeType;
    private JTextField m_jtfFileExtension;
    private JComboBox m_jcbAnnotationName;
    private JComboBox m_jcbParserName;
    private JTextField m_jtfPlayerName;
    private String m_szMimeType = "";
    private String m_szExtensions = "";
    private String m_szAnnotation = "";
    private String m_szParser = "";
    private String m_szPlayer = "";

    /**
     * Constructs a new MimeTypeSetting to use for adding or changing a MIME
     * mapping to the Mime-Type table.
     *
     * @param szMimeType  The value of the selected mime type from the table;
     *                    only used when changing.
     * @param boolAdd     Should an Add widget be shown, or a Change view?
     */
    public MimeTypeSetting(String szMimeType, boolean boolAdd) {
      //Set the title of the dialog
      StringBuffer szTitle = new StringBuffer();

      //szMimeType is only set if we want to edit, not add a mime type
      if (!boolAdd) {
        // This must run before buildPanel, which fills the fields from the m_sz values. When
        // adding, those values stay empty, so the passed mime type is ignored.
        setMimeTypeSettings(szMimeType);
      }

      JPanel jp = buildPanel(boolAdd);         
      Object[] options = {jp};
      m_jop = new JOptionPane(options,
                        JOptionPane.PLAIN_MESSAGE,
                        JOptionPane.OK_CANCEL_OPTION);

      szTitle.append("Mime-type Settings");

      String szFinalTitle;
      if (boolAdd) {
        szFinalTitle = new StringBuffer("Add: ").append(szTitle).toString();
      } else {
        szFinalTitle = new StringBuffer("Change: ").append(szTitle).toString();
      }
      m_jd = new JDialog((Frame)null, szFinalTitle, true);
      m_jd.setContentPane(m_jop);
      m_jd.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      // OK and Cancel set the pane's value, which fires this listener. Because the dialog is
      // modal, setVisible(true) below blocks until this listener hides it. The isVisible check
      // makes only the first value change count.
      m_jop.addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();

            if (m_jd.isVisible()
             && (e.getSource() == m_jop)
             && (propertyName.equals(JOptionPane.VALUE_PROPERTY) ||
                 propertyName.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
               m_jd.setVisible(false);
               // Index 0 is the OK button of OK_CANCEL_OPTION. Any other choice closes the dialog
               // without touching the maps or the table.
               if (((Integer)m_jop.getValue()).intValue() == 0) {
                  validateAndSet();
               }
            } 
        }
      }); 
      m_jd.setSize(new Dimension(300,100));
      // pack() resizes the dialog to the panel's preferred size, replacing the size set just
      // above.
      m_jd.pack();
      m_jd.setVisible(true);
    }

    /**
     * Sets up the panel with all the widgets for the add or change view.
     *
     * @param   boolAdd  Should the view contain an Add or Change view?
     *
     * @return  The JPanel for the popup
     */
    private JPanel buildPanel(boolean boolAdd) {
      //build the panel for display
      GridBagLayout gbl = new GridBagLayout();
      JPanel jp = new JPanel(gbl);

      //MimeType
      m_jtfMimeType = addTextField("Mime-Type:", null, jp, gbl);
      m_jtfMimeType.setColumns(30);
      // In the Change view the type is read-only, so validateAndSet updates the existing entry
      // rather than creating a new key.
      m_jtfMimeType.setEditable(boolAdd);//only editable if adding
      m_jtfMimeType.setText(m_szMimeType);

      //Extensions
      m_jtfFileExtension = addTextField("File Extensions:",
                                          null, jp, gbl);
      m_jtfFileExtension.setText(m_szExtensions);

      //Annotation
      try {
        Enumeration enumAnnoNames = m_model.getAnnotationNames();
        m_jcbAnnotationName = addComboBox("Annotation:",
                                          enumAnnoNames,
                                          m_szAnnotation, true, jp, gbl);
      } catch (AnnotatorException ae) {
        ae = new AnnotatorException("Cannot show annotation names", ae);
        m_model.notifyError(this, ae, "Annotator Engine Error");
      }

      //Parser
      try {
        Enumeration enumParserNames = m_model.getParserNames();
        m_jcbParserName = addComboBox("Parser:",
                                          enumParserNames,
                                          m_szParser, true, jp, gbl);
      } catch (AnnotatorException ae) {
        ae = new AnnotatorException("Cannot show parser names", ae);
        m_model.notifyError(this, ae, "Annotator Engine Error");
      }

      //Player
      m_jtfPlayerName = addFileField("Player:", null, jp, gbl, ALL_FILES);
      m_jtfPlayerName.setText(m_szPlayer);

      //Border
      jp.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(), " Mime-type Settings "));

      return jp;
    }

    /**
     * Loads the current settings of the given mime-type into the dialog.
     *
     * @param szMimeType  The value of the mime-type to load
     */
    private void setMimeTypeSettings(String szMimeType) {
      m_szMimeType = szMimeType;
      m_szExtensions = m_mtm.getExtensions(szMimeType);
      // A missing extension list is shown as an empty text field.
      if (m_szExtensions == null) {
        m_szExtensions = "";
      }
      m_szAnnotation = m_mm.getAnnotationName(szMimeType);
      m_szParser = m_mm.getParserName(szMimeType);
      m_szPlayer = m_mm.getPlayerName(szMimeType);
    }

    /**
     * Changes the value of the mime-type in the GUI's table model and updates
     * the MimeMap of available mime-type handlers.
     */
    private void validateAndSet() {
      String mimeType = m_jtfMimeType.getText();
      int size = m_vctMimeTypes.size();
      int index = 0;
      for (; index < size; index++)
      {
         if (((String)m_vctMimeTypes.elementAt(index)).compareTo(mimeType) > 0)
            break;
      }

      // Check if MimeType already exist      
      if (!m_mm.handlesMIME(mimeType) && mimeType.trim().length() > 0) {
         m_vctMimeTypes.insertElementAt(mimeType, index);
         m_tmMime.fireTableRowsInserted(index, index);
      }

      //Set the file extension of the mime type from the file type dialog
      String fileExtension = m_jtfFileExtension.getText();
      m_mtm.setExtensions(mimeType, fileExtension);

      //Store the selected handlers for the mime type
      String annotation = (String)m_jcbAnnotationName.getSelectedItem();
      String parser = (String)m_jcbParserName.getSelectedItem();
      String player = m_jtfPlayerName.getText();
      m_mm.setMimeMap(mimeType, annotation, parser, player);

      //Update
      m_tmMime.fireTableRowsUpdated(index, index);
      m_jtMime.repaint();
    }
  }

  /**
   * Handles a double mouse clicked event for the MIME table.
   */
  private static class MimeTableMouseListener extends MouseAdapter {
    private final MimeTypePrefsPanel panel;

    public MimeTableMouseListener(MimeTypePrefsPanel panel) {
        this.panel = panel;
    }

    public void mouseClicked(MouseEvent mouseEvent) {
      //If we get a 2 clicks, then edit the value
      if (mouseEvent.getClickCount() == 2) {
        //Launch changes
        int index = panel.m_jtMime.rowAtPoint(mouseEvent.getPoint());
        String szMimeType = (String)panel.m_tmMime.getValueAt(index, 0);
        panel.new MimeTypeSetting(szMimeType, false);
      }
    }
  }

}

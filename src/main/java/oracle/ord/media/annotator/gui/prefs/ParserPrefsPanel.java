package oracle.ord.media.annotator.gui.prefs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.descriptors.Descriptor;
import oracle.ord.media.annotator.descriptors.DescriptorException;
import oracle.ord.media.annotator.descriptors.OperationDesc;
import oracle.ord.media.annotator.descriptors.ParserDesc;
import oracle.ord.media.annotator.gui.AnnotatorGUIModel;
import oracle.ord.media.annotator.handlers.parser.ParserDescriptorFactory;
import oracle.ord.media.annotator.handlers.utils.MimeMap;
import oracle.ord.media.annotator.utils.Parameters;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.PropertiesGroup;
import oracle.ord.media.annotator.utils.Utils;
import oracle.ord.media.annotator.utils.VectorSorter;

/* ParserPrefsPanel:

   Provides the following functionality:

   - Reads the <tt>ParserDesc</tt> for all the available parsers and
     shows their parameters for each operation.
   - Allows the user to change the parameters for each one of the
     parsers.
   - When the "OK" event is received, it saves all the descriptors and
     reports any save errors to the model.

*/
public class ParserPrefsPanel extends AnnotatorPrefsPanel
{
  /**
   * MIME Map that holds the supported MIME types and the mappings.
   */
  private MimeMap m_mm;

  /**
   * Vector of <tt>ParserDesc</tt> objects that will be used to store,
   * transport and update the parser related parameters.
   */
  private Vector m_vctParserDescs;

  /**
   * <tt>JTree</tt> instance to be populated for all the available
   * parsers.
   */
  private JTree m_jt;

  /**
   * <tt>DefaultTreeModel</tt> of the <tt>JTree</tt>.
   */
  private DefaultTreeModel m_dtm;

  /**
   * Root node for the <tt>DefaultTreeModel</tt> of the <tt>JTree</tt>.
   */
  private DefaultMutableTreeNode m_dmtnRoot;

  private JPanel m_jpSettings;

  /**
   * Panel that holds the parameters for each operation.
   */
  private JPanel m_jpParam;

  private GridBagLayout m_gridBag;

  /**
   * Label that shows when there are no parameters defined for a
   * selected parser operation.
   */
  private JLabel m_jlNoParams;

  private JTextField m_jtfName;
  private JTextField m_jtfVersion;
  private JTextArea m_jtaDesc;

  /**
   * Table model for the parameters table.
   */
  private ParamsTableModel m_ptm;
  private JTable m_jtbOpParams;
  private JTextArea m_jtaOpDesc;

  private OperationDesc m_od;
  private Vector m_vctParams;

  /** 
   * Create a new <tt>ParserPrefsPanel</tt>.
   * @param   model   the <tt>AnnotatorGUIModel</tt> to interact with
   * @param   parent  the <tt>JComponent</tt> that is the parent of this panel
   * @param   prefs   the <tt>Preferences</tt> file of the launching app.
   */
  public ParserPrefsPanel(AnnotatorGUIModel model,
                          JComponent        parent,
                          Preferences       prefs)
  {
    super(model, parent, prefs);
  }

  // buildDescription:
  // Build a panel that will hold a description of the specific
  // parser under consideration.
  private JPanel buildDescription()
  {
    GridBagLayout gb = new GridBagLayout();
    JPanel jpTemp = new JPanel(gb);

    m_jtfName = addTextField("Name:", null, jpTemp, gb);
    m_jtfName.setEditable(false);

    m_jtfVersion = addTextField("Version:", null, jpTemp, gb);
    m_jtfVersion.setEditable(false);

    m_jtaDesc = addTextArea("Description:", 5, jpTemp, gb);

    jpTemp.setBorder(BorderFactory.createTitledBorder(
                     BorderFactory.createEtchedBorder(),
                     " Parser Information "));

    return jpTemp;
  }

  /**
   * Create a specific panel by the plugin. This panel will be embedded into the
   * main panel and will be responsible for representing/receiving the
   * preference details.
   *
   * @return  the <tt>JPanel</tt> representing the preference details
   */
  public JPanel buildPanel()
  {
    JScrollPane jsp = buildTree();
    JPanel jpDesc = buildDescription();
    JPanel jpParam = buildParameters();
    m_jpParam = jpParam;

    m_jlNoParams = new JLabel("No parameters defined for this parser " +
                              "operation.");

    JPanel jpAll = new JPanel(null);
    // Absolute layout: the tree fills the left column, and the right column holds the description
    // and, below it, either the parameters panel or the no-parameters label in the same place.
    jsp.setBounds(20, 20, 200, 440);
    jpDesc.setBounds(230, 20, 400, 180);
    jpParam.setBounds(230, 210, 400, 250);
    m_jlNoParams.setBounds(230, 210, 400, 50);

    jpAll.add(jsp);
    jpAll.add(jpDesc);
    jpAll.add(jpParam);
    jpAll.add(m_jlNoParams);

    // Make sure that the panel never goes below a threshold.
    jpAll.setMinimumSize(new Dimension(650, 480));
    jpAll.setPreferredSize(new Dimension(650, 480));

    // Initial state.
    m_jlNoParams.setVisible(false);

    return jpAll;
  }

  // buildParameters:
  // Create a panel that holds the available parameters for a particular
  // operation.
  private JPanel buildParameters()
  {
    GridBagLayout gb = new GridBagLayout();
    JPanel jpTemp = new JPanel(gb);

    m_ptm = new ParamsTableModel(this);
    m_jtbOpParams = new JTable(m_ptm);
    m_jtbOpParams.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    m_jtbOpParams.getSelectionModel().addListSelectionListener(
                                        new ParamListSelectionListener());
    m_jtbOpParams.setPreferredScrollableViewportSize(new Dimension(450, 60));
    JScrollPane jsp = new JScrollPane(m_jtbOpParams);

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.weightx = 0.0;
    gbc.weighty = 0.6;
    gbc.insets = new Insets(3, 3, 3, 3);
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gb.setConstraints(jsp, gbc);
    jpTemp.add(jsp);

    m_jtaOpDesc = addTextArea(null, 5, jpTemp, gb);

    jpTemp.setBorder(BorderFactory.createTitledBorder(
                     BorderFactory.createEtchedBorder(),
                     " Parameters "));

    return jpTemp;
  }

  // buildSettings:
  // Build a panel that will hold a series of subpanels; description
  // and parameters.
  private JPanel buildSettings()
  {
    JPanel jpTemp = new JPanel(new BorderLayout());

    JPanel jpDesc = buildDescription();
    jpTemp.add(jpDesc, BorderLayout.NORTH);

    JPanel jpParam = buildParameters();
    m_jpParam = jpParam;
    jpTemp.add(jpParam, BorderLayout.SOUTH);

    return jpTemp;
  }

  // buildTree:
  // Create the navigation JTree with its root node; the parser nodes
  // are added later by populateTree.
  private JScrollPane buildTree()
  {
    // Prepare the tree used for navigation.
    m_dmtnRoot = new DefaultMutableTreeNode("Available Parsers");
    m_dtm = new DefaultTreeModel(m_dmtnRoot);

    m_jt = new JTree(m_dtm);
    m_jt.getSelectionModel().setSelectionMode
         (TreeSelectionModel.SINGLE_TREE_SELECTION);
    m_jt.addTreeSelectionListener(new ParserTreeSelectionListener());
    m_jt.setPreferredSize(new Dimension(200, 400));

    // Add the scroll bars.
    JScrollPane jsp = new JScrollPane(m_jt);

    return jsp;
  }

  /**
   * Return the panel title to be using in the dialog.
   *
   * @return  the <tt>String</tt> representing the panel title
   */
  public String getPanelTitle()
  {
    return "Parsers";
  }

  /**
   * Return the panel tooltip to be using in the tabbed pane.
   *
   * @return  the <tt>String</tt> representing the panel tooltip
   */
  public String getPanelTooltip()
  {
    return "Parser specific settings";
  }

  /**
   * Handle the OK event.
   */
  public void ok()
  {
    // Commits any value still being typed in the parameters table before the descriptors are
    // saved; without it the last edited cell would be lost.
    m_jtbOpParams.editingStopped(new ChangeEvent(this));

    // Save the descriptors.
    ParserDesc pd;
    // Every descriptor loaded by populateTree is saved, not only the ones the user touched. A
    // failed save is reported and the loop goes on with the next parser.
    for (Enumeration e = m_vctParserDescs.elements(); e.hasMoreElements();)
    {
      pd = (ParserDesc) e.nextElement();

      try
      {
        pd.saveDescriptor();
      }
      catch (DescriptorException de)
      {
        AnnotatorException newEx =
        new AnnotatorException
        (
          "Cannot save descriptor for parser " + pd.getProperty("Name") + ". " +
          "New settings will not be used.", de
        );
        m_model.notifyError(this, newEx, "File Save Error");
      }
    }
  }

  /**
   * Handle the Cancel event: the descriptors edited in the dialog are dropped, so the next show
   * loads them from their files again.
   */
  public void cancel()
  {
    m_pdf = new ParserDescriptorFactory();
  }

  // populateTree:
  // Load the descriptors of all the available parsers and add a node
  // for each parser and each of its operations.
  private void populateTree()
  {
    // The tree is rebuilt from scratch on each show, so the parser nodes and m_vctParserDescs
    // always come from the same load.
    m_dmtnRoot.removeAllChildren();
    m_mm = m_model.getMimeMap();
    m_vctParserDescs = new Vector();

    // 01. Ask the model for a list of all the available parsers.
    Enumeration ePrNames = null;
    try
    {
      ePrNames = m_model.getParserNames();
    }
    catch (AnnotatorException ae)
    {
      AnnotatorException newEx =
         new AnnotatorException("Cannot show parser names", ae);
      m_model.notifyError(this, newEx, "Annotator Engine Error");
    }

    // 02. Sort the names.
    Enumeration eSortedNames = VectorSorter.sortStringVector(ePrNames);


    // 03. Load all the parser descriptors in the engine instance.
    while (eSortedNames.hasMoreElements())
    {
      String sName = (String) eSortedNames.nextElement();
      ParserDesc pd;

      try
      {
        String sParserNameShort = Utils.GetShortName(sName);
        // A parser whose descriptor cannot be loaded is reported and skipped. It gets no tree node
        // and is not saved on OK.
        pd = (ParserDesc) m_pdf.getDescriptor(sParserNameShort);
      }
      catch (DescriptorException ae)
      {
        AnnotatorException newEx =
          new AnnotatorException("Cannot load parser descriptor" +
                                 " for <" + sName + ">", ae);
        m_model.notifyError(this, newEx, "File Open Error");
        continue;
      }

      m_vctParserDescs.addElement(pd);

      // The node text is the short name, because showParser and setOperationDesc pass the node
      // text straight back to m_pdf.getDescriptor.
      String sParserNodeName = Utils.GetShortName(sName);
      DefaultMutableTreeNode dmtnParser =
                             new DefaultMutableTreeNode(sParserNodeName);
      m_dmtnRoot.add(dmtnParser);

      // Process all the parser operations.
      Enumeration eOps = pd.getOperations();
      while (eOps.hasMoreElements())
      {
        String sOp = (String) eOps.nextElement();
        DefaultMutableTreeNode dmtnOp = new DefaultMutableTreeNode(sOp);
        dmtnParser.add(dmtnOp);
      }
    }

    m_dtm.reload();
    // The old operation is dropped without writing its parameters back, since its tree node no
    // longer exists after the reload.
    m_od = null;
  }

  /**
   * Method that will be called every time the tabbed dialog receives
   * "show" event (i.e when it is about to be shown).
   */
  public void preShow()
  {
    // Force a refresh of the parsers.
    populateTree();

    m_jtfName.setText("");
    m_jtfVersion.setText("");
    m_jtaDesc.setText("");
    m_jpParam.setVisible(false);
    m_jlNoParams.setVisible(false);
  }

  // showParser:
  // Populate the appropriate fields with that parser descriptor details.
  private void showParser(String sParserDescShort)
  {
    Descriptor fd = null;

    // 01. Load the parser descriptor in the engine instance.
    try
    {
      // The descriptor is fetched again by name instead of being looked up in m_vctParserDescs.
      // Edits only reach the saved objects if m_pdf hands back the same instances.
      fd = (ParserDesc) m_pdf.getDescriptor(sParserDescShort);
    }
    catch (DescriptorException ae)
    {
      AnnotatorException newEx =
        new AnnotatorException("Cannot load parser descriptor" +
                               " for <" + sParserDescShort + ">", ae);
      m_model.notifyError(this, newEx, "File Open Error");
      return;
    }

    // Populate the Name.
    m_jtfName.setText(sParserDescShort);

    // Populate the Version.
    String sVersion = fd.getProperty("Version");
    m_jtfVersion.setText(sVersion);

    // Populate the Description.
    String sDesc = fd.getProperty("Description");
    m_jtaDesc.setText(sDesc);
  }

  private class ParserTreeSelectionListener implements TreeSelectionListener
  {
    public void valueChanged(TreeSelectionEvent tse)
    {
      // End the current cell editing of the parameter table.
      m_jtbOpParams.editingStopped(new ChangeEvent(this));

      // Save first the state of the already selected parameter table,
      // if there is one active.
      if (m_od != null)
      {
        // The edited rows of the previous operation are written back before m_vctParams is
        // replaced by the newly selected operation.
        m_od.setParameters(new Parameters(m_vctParams));
        m_od = null;
      }

      DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)
                  m_jt.getLastSelectedPathComponent();

      if (selNode == null)
        return;

      m_jtaOpDesc.setText("");
      m_jtbOpParams.getSelectionModel().clearSelection();

      String sSelected = (String) selNode.getUserObject();
      // The tree depth decides what is shown: 0 is the root, 1 is a parser, 2 is one of its
      // operations. No deeper nodes are ever created.
      int iLevel = selNode.getLevel();

      switch (iLevel)
      {
        // Root node.
        case 0:
          m_jtfName.setText("");
          m_jtfVersion.setText("");
          m_jtaDesc.setText("");
          m_jpParam.setVisible(false);
          m_jlNoParams.setVisible(false);

          break;


        // "parser".
        case 1:
          showParser(sSelected);
          m_jpParam.setVisible(false);
          m_jlNoParams.setVisible(false);

          break;


        // "operation".
        case 2:
          // For an operation node the parent node holds the parser short name, and that name is
          // needed to load the descriptor.
          DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) selNode.getParent();
          String sTopNodeName = (String) dmtn.getUserObject();

          showParser(sTopNodeName);

          // Show the parameters.
          boolean fStatus = m_ptm.setOperationDesc(sTopNodeName, sSelected);

          // Only one of the table panel and the "no parameters" label is visible, because both
          // occupy the same bounds in buildPanel.
          m_jpParam.setVisible(fStatus);
          m_jlNoParams.setVisible(!fStatus);

          break;
      }
    }
  }

  /**
   * Reads and writes the owner's m_vctParams directly. A row is a PropertiesGroup whose
   * ParameterName and ParameterValue fill the two columns.
   */
  public static class ParamsTableModel extends AbstractTableModel
  {
    private final ParserPrefsPanel owner;

    public ParamsTableModel(ParserPrefsPanel owner)
    {
      this.owner = owner;
    }

    public int getColumnCount()
    {
      return 2;
    }

    public String getColumnName(int nColumn)
    {
      String sStr = null;
      switch (nColumn)
      {
        case 0:
          sStr = "Name";

          break;
        case 1:
          sStr = "Value";

          break;
      }

      return sStr;
    }

    public int getRowCount()
    {
      int iSize = 0;

      if (owner.m_vctParams != null)
        iSize = owner.m_vctParams.size();

      return iSize;
    }

    public Object getValueAt(int nRowIndex, int nColumnIndex)
    {
      if (owner.m_vctParams == null)
        return null;

      PropertiesGroup pg;
      String sStr = null;

      pg = (PropertiesGroup) owner.m_vctParams.elementAt(nRowIndex);

      switch (nColumnIndex)
      {
        case 0:
          sStr = pg.getProperty("ParameterName");

          break;
        case 1:
          sStr = pg.getProperty("ParameterValue");

          break;
      }

      return sStr;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
      // Parameter names are fixed. Only the value column can be edited.
      if (columnIndex == 0)
        return false;

      return true;
    }

    public boolean setOperationDesc(String sParserShort, String sOpLong)
    {
      // Load first the parser descriptor.
      ParserDesc pd;
      try
      {
        pd = (ParserDesc)owner.m_pdf.getDescriptor(sParserShort);
      }
      catch (DescriptorException ae)
      {
        AnnotatorException newEx =
          new AnnotatorException("Cannot load parser descriptor" +
                                 " for <" + sParserShort + ">", ae);
        owner.m_model.notifyError(this, newEx, "File Open Error");
        return false;
      }

      // m_od is set before the checks below, so even an operation with no parameters is written
      // back on the next selection change, with an empty parameter list.
      owner.m_od = pd.getOperationDesc(sOpLong);

      // The table is emptied before the parameters are checked, but when the method returns false
      // early no table event is fired.
      owner.m_vctParams = new Vector();
      PropertiesGroup fd;
      int iPos = 0;

      //  Load the parameters. If there are none, we don't show the panel.
      Parameters p = owner.m_od.getParameters();
      if (p == null)
        return false;

      Enumeration e = p.getParameters();
      if ((e == null) || !e.hasMoreElements())
        return false;

      while ((e != null) && e.hasMoreElements())
      {
        fd = p.getParameter((String)e.nextElement());
        // Rows are appended in the order the descriptor enumerates its parameters; iPos only
        // counts up from 0, so this is an append.
        owner.m_vctParams.insertElementAt(fd, iPos++);
      }

      fireTableDataChanged();

      return true;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
      PropertiesGroup pg = (PropertiesGroup)
                             owner.m_vctParams.elementAt(rowIndex);

      // Setting the value changes the PropertiesGroup that the operation descriptor handed out.
      // The change only reaches the descriptor through setParameters when the selection changes.
      pg.setProperty("ParameterValue", (String) aValue);

      fireTableCellUpdated(rowIndex, columnIndex);
    }
  }

  private class ParamListSelectionListener implements ListSelectionListener {

    public void valueChanged(ListSelectionEvent e) {
      ListSelectionModel element =
        (ListSelectionModel) e.getSource();

      if (element.isSelectionEmpty())
        m_jtaOpDesc.setText("");
      else
      {
        // Single selection mode means the minimum index is the only selected row.
        int iIdx = element.getMinSelectionIndex();

        PropertiesGroup pg = (PropertiesGroup)
                             m_vctParams.elementAt(iIdx);

        // The description text area doubles as a help text area for the selected parameter and is
        // cleared when nothing is selected.
        m_jtaOpDesc.setText(pg.getProperty("ParameterDescription"));
      }
    }
  }
}

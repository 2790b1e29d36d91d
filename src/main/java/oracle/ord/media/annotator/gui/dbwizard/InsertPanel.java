/*
 * Builds the wizard step that asks whether media goes into a new table row, and lets the user set
 * a SQL value for each column of that row. jpInit must run first, because it builds the header
 * radio buttons, table model and scroll pane that the other methods use. On each visit,
 * beforePanel finds the table's columns of the wizard's ORD type and loads a four-column grid of
 * type, type name, name and default value. It then restores values saved earlier and installs an
 * editable combo box offering the annotation's attribute names as the value editor. afterPanel
 * writes the insert flag, the value list and the ORD columns back to the wizard, and sets the
 * select and from clauses when exactly one ORD column exists.
 */
package oracle.ord.media.annotator.gui.dbwizard;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.AnnotationDesc;

public class InsertPanel extends WizardPanel
{
  /**
   * Backs the grid; each row is [column type, type name, column name, value], and all rows are
   * replaced on every visit by addColumnsToTable.
   */
  private myDefaultTableModel m_dtmMain;
  private JTable m_jtColumns;
  private JScrollPane m_jsp;
  private JPanel m_jpInsert, m_jpImport, m_jpInsertInstr;
  private JRadioButton m_jrbYes, m_jrbNo, m_jrbImportYes, m_jrbImportNo;
  private JLabel[] m_jlColInfo;

  // names of the columns whose type is the wizard's ORD type
  private Vector m_vctORDColumns;
  /**
   * Header labels for the grid; their order must match the element order built in
   * addColumnsToTable and the two index constants below.
   */
  private Vector m_vctColNames;

  /**
   * Index of the "Column Value" cell, the only column the model can make editable and the one
   * afterPanel reads.
   */
  private static int ms_iValueColNum = 3;
  /**
   * Index of the "Column TypeName" cell, read to decide editability and whether a chosen value is
   * quoted.
   */
  private static int ms_iTypeColNum = 1;

  public InsertPanel( AnnotatorDBWizard wiz )
  {
    super( wiz );
  }

  /**
   * The adapter returns a flat vector holding three consecutive entries per column (type, type
   * name, name), so each pass takes three elements; the loop relies on the length being a multiple
   * of three.
   */
  private void addColumnsToTable() throws Exception
  {
    Vector vctColInfo;
    String szTabName = m_dbWizard.getTable();
    Vector vctColumnInfo =
      m_dbWizard.getJDBCAdapter().getColumnNames( szTabName );
    Vector vctPKs =
      m_dbWizard.getJDBCAdapter().getPrimaryKeys( szTabName );
    Vector vctData = new Vector();

    for ( Enumeration e = vctColumnInfo.elements(); e.hasMoreElements(); )
    {
      vctColInfo = new Vector();
      String szColType = ( String ) e.nextElement();
      String szTypeName = ( String ) e.nextElement();
      String szColName = ( String ) e.nextElement();
      // append an asterisk onto any primary key column names
      if ( vctPKs.contains( szColName ) )
      {
        // Example: a key column ID is stored and shown as "ID*".
        szColName = new StringBuffer( szColName ).append( "*" ).toString();
      }
      String szColVal = getDefaultValue( szColType, szTypeName );

      vctColInfo.addElement( szColType );
      vctColInfo.addElement( szTypeName );
      vctColInfo.addElement( szColName );
      vctColInfo.addElement( szColVal );
      vctData.addElement( vctColInfo );
    }
    // setDataVector discards the previous rows, so earlier values survive only if beforePanel
    // restores them from the wizard's insert vector.
    m_dtmMain.setDataVector( vctData, m_vctColNames );
  }

  protected void afterPanel() throws Exception
  {
    boolean blEnabled = m_jrbYes.isSelected();
    m_dbWizard.setInserting( blEnabled );

    if ( blEnabled )
    {
      // Values are collected in row order, the same order beforePanel uses to write them back, so
      // element i belongs to row i.
      Vector vctInsertVals = new Vector();
      for ( int iRow = 0; iRow < m_dtmMain.getRowCount(); iRow++ )
      {
        vctInsertVals.addElement(
          m_dtmMain.getValueAt( iRow, ms_iValueColNum ) );
      }
      m_dbWizard.setInsertVct( vctInsertVals );
    }

    String szTab = m_dbWizard.getTable();
    // The first character of the table name serves as a SQL alias. Example: table MEDIA with ORD
    // column VID gives select "M.VID" and from "MEDIA M".
    String szInitial = String.valueOf( szTab.charAt( 0 ) );

    m_dbWizard.setColumns( m_vctORDColumns );
    // With exactly one matching column, the column, select and from values are set here and
    // markSkipNext is called; with zero or several, only markKeepNext is called.
    if ( m_vctORDColumns.size() == 1 )
    {
      String szCol = ( String ) m_vctORDColumns.elementAt( 0 );
      m_dbWizard.setColumn( szCol );
      m_dbWizard.setSelect( new StringBuffer( szInitial )
        .append( "." ).append( szCol ).toString() );
      m_dbWizard.setFrom( new StringBuffer( szTab ).append( " " )
        .append( szInitial ).toString() );
      m_dbWizard.markSkipNext();
    }
    else
    {
      m_dbWizard.markKeepNext();
    }
  }

  protected void beforePanel() throws Exception
  {
    if ( m_dbWizard.getTable() == null )
    {
      throw new Exception( "No tables were selected" );
    }

    ( ( WizardHeader ) m_jpInsert ).setTitle(
      new StringBuffer( "Upload details for Table " )
        .append( m_dbWizard.getTable() ).toString() );

    // Must run before setEnableButtons, because decideFinish reads the size of m_vctORDColumns.
    findORDColumns();
    if ( m_dbWizard.isInserting() )
    {
      m_jrbYes.setSelected( true );
      setEnableButtons( true );
    }
    else
    {
      m_jrbNo.setSelected( true );
      setEnableButtons( false );
    }

    // The import buttons are set to mirror the wizard's flag, and the same value is written back.
    if ( m_dbWizard.getDoImport() )
    {
      m_jrbImportYes.setSelected( true );
      m_dbWizard.setDoImport( true );
    }
    else
    {
      m_jrbImportNo.setSelected( true );
      m_dbWizard.setDoImport( false );
    }

    // Rows are rebuilt from the database before saved values are applied, so saved values
    // overwrite the defaults.
    addColumnsToTable();

    Vector vctValues = m_dbWizard.getInsertVect();
    if ( vctValues != null && vctValues.size() > 0 )
    {
      // Restores values by position, assuming the saved vector was built for this table's rows;
      // TablePanel clears it when a different table is chosen.
      for ( int iRow = 0; iRow < vctValues.size(); iRow++ )
      {
        m_dtmMain.setValueAt( ( String ) vctValues.elementAt( iRow ),
          iRow, ms_iValueColNum );
      }
    }

    // Runs on every visit, so a fresh combo box and cell editor replace the previous ones on the
    // value column, reflecting the annotation's current attributes.
    setupListeners();
  }

  /**
   * Linear, equals-based search of the combo's items that skips null items.
   */
  private boolean contains( JComboBox jcbWId, Object objWId )
  {
    boolean blRet = false;
    int iItemCount = jcbWId.getItemCount();

    for ( int iItemNum = 0; iItemNum < iItemCount; iItemNum++ )
    {
      if ( jcbWId.getItemAt( iItemNum ) != null &&
        jcbWId.getItemAt( iItemNum ).equals( objWId ) )
      {
        blRet = true;
        break;
      }
    }
    return blRet;
  }

  /**
   * Acts only when there is exactly one ORD column: choosing to insert enables Finish and disables
   * Next, and declining does the opposite. With any other count, both buttons are left as they
   * are.
   */
  private void decideFinish( boolean blInsert )
  {
    if ( m_vctORDColumns.size() == 1 )
    {
      m_dbWizard.setFinishEnabled( blInsert );
      m_dbWizard.setNextEnabled( !blInsert );
    }
  }

  /**
   * Scans the same triples as addColumnsToTable and keeps the names of STRUCT columns whose type
   * name equals the wizard's ORD type, ignoring case.
   */
  private void findORDColumns() throws Exception
  {
    String szTab = m_dbWizard.getTable();
    String szType = m_dbWizard.getORDType();

    m_vctORDColumns = new Vector();
    Vector vctColInfo = m_dbWizard.getJDBCAdapter().getColumnNames( szTab );
    Enumeration e = vctColInfo.elements();

    String szColType, szTypeName, szColName;
    while ( e.hasMoreElements() )
    {
      szColType = ( String ) e.nextElement();
      szTypeName = ( String ) e.nextElement();
      szColName = ( String ) e.nextElement();
      if ( szColType.equalsIgnoreCase( "STRUCT" ) &&
        szTypeName.equalsIgnoreCase( szType ) )
      {
        m_vctORDColumns.addElement( szColName );
      }
    }
  }

  /**
   * Builds the SQL literal used as a row's starting value. A REF column type always yields NULL.
   * Otherwise the type name decides, in order: ORD video, audio and image get constructors with an
   * EMPTY_BLOB source, VARCHAR2... gets '', NUMBER... gets 0, BLOB and CLOB get their EMPTY_
   * functions, and anything else gets NULL. The ORD, BLOB and CLOB checks ignore case, but the
   * VARCHAR2 and NUMBER prefix checks do not.
   */
  private String getDefaultValue( String szColType, String szTypeName )
  {
    String szRet = new String( "" );
    if ( szColType.equalsIgnoreCase( "REF" ) )
    {
      szRet = new StringBuffer( szRet ).append( "NULL" ).toString();
    }
    else
    {
      if ( szTypeName.equalsIgnoreCase( "ORDSYS.ORDVIDEO" ) )
      {
        String szEmptyVideoSource = "ORDSYS.ORDSource(EMPTY_BLOB()," +
          "NULL,NULL,NULL,NULL,NULL)";
        szRet = new StringBuffer( szRet ).append(
          "ORDSYS.ORDVideo('',"
            + szEmptyVideoSource
            + ",'', '', EMPTY_CLOB(), "
            + "NULL,NULL,NULL,NULL,NULL,NULL," +
            "NULL,NULL,NULL)" ).toString();
      }
      else
      {
        if ( szTypeName.equalsIgnoreCase( "ORDSYS.ORDAUDIO" ) )
        {
          String szEmptyAudioSource = "ORDSYS.ORDSource(EMPTY_BLOB()," +
            "NULL,NULL,NULL,NULL,NULL)";
          szRet = new StringBuffer( szRet ).append(
            "ORDSYS.ORDAudio('',"
              + szEmptyAudioSource
              + ","
              + "'', '', EMPTY_CLOB(), "
              + "NULL, NULL, NULL, "
              + "NULL, NULL, NULL)" ).toString();
        }
        else
        {
          if ( szTypeName.equalsIgnoreCase( "ORDSYS.ORDIMAGE" ) )
          {
            String szEmptyImageSource = "ORDSYS.ORDSource(EMPTY_BLOB()," +
              "NULL,NULL,NULL,NULL,NULL)";
            szRet = new StringBuffer( szRet ).append(
              "ORDSYS.ORDImage(" +
                szEmptyImageSource +
                ", 0, "
                + "0, 0, '', '', '', '')" ).toString();
          }
          else
          {
            if ( szTypeName.startsWith( "VARCHAR2" ) )
            {
              szRet = new StringBuffer( szRet ).append( "''" ).toString();
            }
            else
            {
              if ( szTypeName.startsWith( "NUMBER" ) )
              {
                szRet = new StringBuffer( szRet ).append( "0" ).toString();
              }
              else
              {
                if ( szTypeName.equalsIgnoreCase( "BLOB" ) )
                {
                  szRet = new StringBuffer( szRet )
                    .append( "EMPTY_BLOB()" ).toString();
                }
                else
                {
                  if ( szTypeName.equalsIgnoreCase( "CLOB" ) )
                  {
                    szRet = new StringBuffer( szRet )
                      .append( "EMPTY_CLOB()" ).toString();
                  }
                  else
                  {
                    szRet = new StringBuffer( szRet ).append( "NULL" )
                      .toString();
                  }
                }
              }
            }
          }
        }
      }
    }
    return szRet;
  }

  /**
   * setupHeader must come first because it creates m_jpInsert, which receives the instructions and
   * the scroll pane.
   */
  public void jpInit() throws Exception
  {
    setupColumnNames();
    setupHeader();

    // Set up a table showing the name and attributes of each column
    // in the table in question.
    m_dtmMain = new myDefaultTableModel( this );
    m_jtColumns = new JTable( m_dtmMain );

    m_jtColumns.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    m_jtColumns.setPreferredScrollableViewportSize( new Dimension( 500, 175 ) );
    m_jsp = new JScrollPane( m_jtColumns );

    m_jpInsertInstr = multiLabel( "Set a value for each column in the new row. The primary" +
      "\nkeys of the table are shown with an asterisk at the end" +
      "\nof the column name. " );
    m_jpInsert.add( m_jpInsertInstr );
    m_jpInsert.add( m_jsp );

    add( m_jpInsert );
  }

  /**
   * Shows or hides the grid and its instructions to match the insert answer; whether cells can be
   * edited follows m_jrbYes separately, in the model.
   */
  private void setEnableButtons( boolean blEnabled )
  {
    m_jpInsertInstr.setVisible( blEnabled );
    m_jsp.setVisible( blEnabled );
    m_jtColumns.setRowSelectionAllowed( blEnabled );
    decideFinish( blEnabled );
  }

  private void setupColumnNames()
  {
    m_vctColNames = new Vector();
    m_vctColNames.addElement( new String( "Column Type" ) );
    m_vctColNames.addElement( new String( "Column TypeName" ) );
    m_vctColNames.addElement( new String( "Column Name" ) );
    m_vctColNames.addElement( new String( "Column Value" ) );
  }

  /**
   * Builds the titled header with the Yes/No insert question. Its listeners only toggle the grid;
   * the wizard's inserting flag is written later, in afterPanel. Yes starts selected.
   */
  private void setupHeader()
  {
    String szQuestion = new String( "Insert a new row?" );

    ActionListener alYes = new ActionListener()
    {
      public void actionPerformed( ActionEvent evt )
      {
        setEnableButtons( true );
      }
    };
    ActionListener alNo = new ActionListener()
    {
      public void actionPerformed( ActionEvent evt )
      {
        setEnableButtons( false );
      }
    };
    m_jrbYes = new JRadioButton( "Yes" );
    m_jrbNo = new JRadioButton( "No" );

    ActionListener alImportYes = new ActionListener()
    {
      public void actionPerformed( ActionEvent evt )
      {
        m_dbWizard.setDoImport( true );
      }
    };
    ActionListener alImportNo = new ActionListener()
    {
      public void actionPerformed( ActionEvent evt )
      {
        m_dbWizard.setDoImport( false );
      }
    };
    m_jrbImportYes = new JRadioButton( "Yes" );
    m_jrbImportNo = new JRadioButton( "No" );

    // addHeader returns a WizardHeader, which is why beforePanel can cast m_jpInsert to set its
    // title.
    m_jpInsert = addHeader( "Upload Details",
      new String( "Choose whether to upload the media data into a column" +
        "\nfor an existing row in the table or for a new row\n"
      ),
      szQuestion, m_jrbYes, m_jrbNo, alYes, alNo );

    m_jrbYes.setSelected( true );
  }

  /**
   * Fills an editable combo box with the display names of the annotation's supported attributes
   * and makes it the editor of the value column.
   */
  private void setupListeners()
  {
    final JComboBox jcbAttributeVals = new JComboBox();
    jcbAttributeVals.setEditable( true );

    Annotation a = m_dbWizard.getAnnotation();
    AnnotationDesc pad = a.getDescriptor();
    for ( Enumeration e = pad.getSuppAttributes(); e.hasMoreElements(); )
    {
      String szAttribute = ( String ) e.nextElement();
      // Attributes that have no value in this annotation are not offered.
      if (a.getAttribute(szAttribute)!=null)
      {
        jcbAttributeVals.addItem(
          pad.getAttributeDesc( szAttribute ).getProperty( "AttributeName" ) );
      }
    }
    jcbAttributeVals.setEditor( new myBasicComboBoxEditor( this ) );
    jcbAttributeVals.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent evt )
      {
        // The edited row is the lead: ending the edit has already cleared the selection.
        int iRow = m_jtColumns.getSelectionModel().getLeadSelectionIndex();
        if ( iRow == -1 )
        {
          return;
        }
        // Moves the selection to the next row before the value is written to the current row. On
        // the last row the selection stays cleared.
        if ( iRow + 1 < m_jtColumns.getRowCount() )
          m_jtColumns.setRowSelectionInterval( iRow + 1, iRow + 1 );

        JComboBox jcb = ( JComboBox ) evt.getSource();
        // Text that matches no item leaves the selected index at -1, so nothing is written for it.
        if ( jcb.getSelectedIndex() == -1 )
          return;

        String szChoice = ( String ) jcb.getSelectedItem();
        jcb.setToolTipText( szChoice );

        // A listed attribute becomes a placeholder. Example: choosing Title gives ${Title}, which
        // the VARCHAR2 check below turns into '${Title}'.
        if ( contains( jcb, szChoice ) )
        {
          szChoice = new StringBuffer( "${" ).append( szChoice ).append( "}" )
            .toString();
        }

        String szColType = ( String ) m_dtmMain.getValueAt( iRow,
          ms_iTypeColNum );

        // add '' to any data pasted into a varchar2 column
        if ( szColType.startsWith( "VARCHAR2" ) )
        {
          szChoice = new StringBuffer( "'" )
            .append( szChoice )
            .append( "'" )
            .toString();
        }

        m_jtColumns.setValueAt( szChoice, iRow, ms_iValueColNum );
        m_dtmMain.setValueAt( szChoice, iRow, ms_iValueColNum );

      }
    } );

    // get column to set editor
    TableColumn tc = m_jtColumns.getColumnModel().getColumn(
      ms_iValueColNum );
    // Both callbacks clear the row selection once an edit stops or is cancelled, provided a row
    // was selected.
    DefaultCellEditor dce = new myCellEditor( this, jcbAttributeVals );
    dce.addCellEditorListener( new CellEditorListener()
    {
      public void editingCanceled( ChangeEvent e )
      {
        int iRow = m_jtColumns.getSelectedRow();
        if ( iRow == -1 )
        {
          return;
        }
        if ( iRow < m_jtColumns.getRowCount() )
        {
          m_jtColumns.clearSelection();
        }
        return;
      }

      public void editingStopped( ChangeEvent e )
      {
        int iRow = m_jtColumns.getSelectedRow();
        if ( iRow == -1 )
        {
          return;
        }

        if ( iRow < m_jtColumns.getRowCount() )
        {
          m_jtColumns.clearSelection();
        }
        return;
      }
    } );

    tc.setCellEditor( dce );
  }

  /**
   * Makes a cell editable only if it is in the value column, its row's type name is not one of the
   * three ORD types, and Yes is selected; it keeps the panel in order to read that button.
   */
  private static class myDefaultTableModel extends DefaultTableModel
  {
    private final InsertPanel insertPanel;

    public myDefaultTableModel( InsertPanel ip )
    {
      super();
      insertPanel = ip;
    }

    public boolean isCellEditable( int row, int col )
    {
      if ( col < ms_iValueColNum )
      {
        return false;
      }
      else
      {
        String szRowType = ( String ) getValueAt( row, ms_iTypeColNum );

        if ( szRowType.equalsIgnoreCase( "ORDSYS.ORDAudio" ) ||
          szRowType.equalsIgnoreCase( "ORDSYS.ORDVideo" ) ||
          szRowType.equalsIgnoreCase( "ORDSYS.ORDImage" ) )
        {
          return false;
        }
        else
        {
          return insertPanel.m_jrbYes.isSelected();
        }
      }
    }
  }

  /**
   * Combo editor installed by setupListeners, whose focusGained does nothing.
   */
  private static class myBasicComboBoxEditor extends BasicComboBoxEditor
  {
    private final InsertPanel insertPanel;

    myBasicComboBoxEditor( InsertPanel aInsertPanel )
    {
      super();
      insertPanel = aInsertPanel;
    }

    // default focus handling is disabled
    public void focusGained( FocusEvent e )
    {

    }
  }

  /**
   * shouldSelectCell always returns true, so a click that starts an edit also selects the row; the
   * combo's action listener finds the edited row through the selection model.
   */
  protected static class myCellEditor extends DefaultCellEditor
  {
    private final InsertPanel insertPanel;

    public myCellEditor( InsertPanel aInsertPanel, JComboBox jcb )
    {
      super( jcb );
      insertPanel = aInsertPanel;
    }

    public boolean shouldSelectCell( EventObject evt )
    {
      return true;
    }
  }
}

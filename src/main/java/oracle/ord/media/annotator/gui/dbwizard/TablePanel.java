package oracle.ord.media.annotator.gui.dbwizard;

import java.awt.Container;
import java.awt.FlowLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;

/**
 * Wizard step listing the tables or views that have a non-REF column of the wizard's ORD type, and
 * saving the user's choice.
 */
public class TablePanel extends WizardPanel
  implements PreferenceConstants
{
  private static final String[] TABLE_ONLY = {"TABLE"};
  private static final String[] VIEW_ONLY = {"VIEW"};
  private static final String[] TABLE_VIEW = {"TABLE", "VIEW"};

  /**
   * Radio buttons for the All Objects/User defined objects Query
   * mode for the table search.
   */
  private JRadioButton m_jrbSchema = new JRadioButton();
  private JRadioButton m_jrbUser = new JRadioButton();
  private JRadioButton m_jrbAll = new JRadioButton();

  /**
   * Button Group and buttons for the Table / View / Both search mode.
   */
  private ButtonGroup m_bgObject = new ButtonGroup();
  private JRadioButton m_jrbTable = new JRadioButton();
  private JRadioButton m_jrbView = new JRadioButton();
  private JRadioButton m_jrbBoth = new JRadioButton();

  /**
   * Display containing objects list
   */
  private JList m_jlistObjects = new JList();

  private String m_szSchema = null;
  private String[] m_aszTableType = TABLE_ONLY;

  public TablePanel( AnnotatorDBWizard wiz )
  {
    super( wiz );
  }

  /**
   * Throwing here keeps the wizard on this panel with the message shown; the table is stored only
   * after the check passes.
   */
  protected void afterPanel() throws Exception
  {
    // no table was selected, so reset the gui to show the last one that
    // was selected. Maybe the user wants to select the same table.
    if ( m_jlistObjects.getSelectedIndex() == -1 )
    {
      setPrevTableIfAny();
      return;
    }

    String szSelectedTable = m_jlistObjects.getSelectedValue().toString();

    String szCurTab = m_dbWizard.getTable();

    // currently selected table is different from the one previously
    // selected, so reset the current insert vector rows
    if ( szCurTab != null &&
      ( szSelectedTable.compareTo( szCurTab ) != 0 ) )
    {
      m_dbWizard.setInsertVct( null );
    }

    // the table must have a column of the wizard's ORD type
    if ( !isCompatibleTable( szSelectedTable ) )
    {
      throw new Exception( new StringBuffer( "Selected table has no columns " +
        "with type " ).append( m_dbWizard.getORDType() ).toString() );
    }

    m_dbWizard.setTable( szSelectedTable );
  }

  protected void beforePanel() throws Exception
  {
    Preferences.getPrefs();
    updateTableList();
    setPrevTableIfAny();
  }

  /**
   * Reads the flat triples list; the column name is consumed only when there is no match, because
   * the loop breaks as soon as a match is found.
   */
  private boolean isCompatibleTable( String szTableName ) throws Exception
  {
    boolean blRet = false;
    Vector vctColData;

    String szType = m_dbWizard.getORDType();

    vctColData = m_dbWizard.getJDBCAdapter().getColumnNames( szTableName );

    Enumeration e = vctColData.elements();

    while ( e.hasMoreElements() )
    {
      String szColumnType = ( String ) e.nextElement();
      String szTypeName = ( String ) e.nextElement();

      // Assert that we have at least one column whose type is an ORD type
      // and whose column type (not typeName) is not a REF.
      if ( szType.equalsIgnoreCase( szTypeName ) &&
        !szColumnType.equalsIgnoreCase( "REF" ) )
      {
        blRet = true;
        break;
      }
      // skip the column name
      e.nextElement();
    }

    return blRet;
  }

  public void jpInit() throws Exception
  {
    String szInstruction = new String( " Select the Table where you wish to upload the media data." );
    String szQuestion = new String( "Which kinds of tables do you want?" );

    m_jrbUser = new JRadioButton( "User Defined" );
    m_jrbAll = new JRadioButton( "All" );

    JPanel tableTypeRadioButtonsPanel = addHeader( "Table Selection", szInstruction,
      szQuestion, null, null, null, null );

    m_jlistObjects = new JList();

    JScrollPane jspObjects = new JScrollPane( m_jlistObjects );
    JPanel jpRadioButtons = new JPanel( new FlowLayout() );

    tableTypeRadioButtonsPanel.add( jspObjects );
    tableTypeRadioButtonsPanel.add( jpRadioButtons );

    add( tableTypeRadioButtonsPanel );
  }

  /**
   * Selects the table stored in the wizard if it is listed, and otherwise the first entry. Index 0
   * on an empty list selects nothing.
   */
  void setPrevTableIfAny()
  {
    boolean blFound = false;
    String szTabName = m_dbWizard.getTable();

    if ( szTabName != null && szTabName.length() != 0 )
    {
      int iListSize = m_jlistObjects.getModel().getSize();

      for ( int iPos = 0; iPos < iListSize; iPos++ )
      {
        String szTemp = ( String ) m_jlistObjects.getModel()
          .getElementAt( iPos );
        if ( szTemp.equals( szTabName ) )
        {
          m_jlistObjects.setSelectedIndex( iPos );
          blFound = true;
          break;
        }
      }
    }

    if ( !blFound )
    {
      m_jlistObjects.setSelectedIndex( 0 );
    }
  }

  /**
   * Throws when no compatible table exists, so beforePanel fails before an empty list is shown.
   */
  private void updateTableList() throws Exception
  {
    Vector vctData = m_dbWizard.getJDBCAdapter().getTableNames( m_aszTableType );

    String szItem;
    Vector vctDisplayItems = new Vector();
    for ( Enumeration e = vctData.elements(); e.hasMoreElements(); )
    {
      szItem = ( String ) e.nextElement();
      if ( isCompatibleTable( szItem ) )
      {
        if ( m_szSchema != null )
        {
          // When a schema is set, the "SCHEMA." prefix is removed from the name; a name with no
          // dot is kept whole, because indexOf returns -1.
          szItem = szItem.substring( szItem.indexOf( "." ) + 1 );
        }
        vctDisplayItems.addElement( szItem );
      }
    }

    if ( vctDisplayItems.size() == 0 )
    {
      throw new Exception( new StringBuffer( "No tables were found with " )
        .append( m_dbWizard.getORDType() )
        .append( " as a column type is found" )
        .toString() );
    }
    m_jlistObjects.setListData( vctDisplayItems );
  }
}

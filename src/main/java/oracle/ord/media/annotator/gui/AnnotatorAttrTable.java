/*
 * Shows the attributes of one annotation as name and value rows in a JTable backed by an
 * AnnotatorTableSorter and kept sorted by name. Model events refill the table, select a row, or
 * run cut, copy and paste on the value editor's text field; a REMOVE event asks for confirmation
 * and removes the selected attribute through the model. Edits to the value column come back
 * through tableChanged and are written to the model with setAttribute. The editor field is
 * registered as a clipboard owner, and losing ownership cancels the edit and clears the selection.
 */
package oracle.ord.media.annotator.gui;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.Descriptor;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIConstants;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelEvent;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelListener;
import oracle.ord.media.annotator.gui.utils.TextClipboardOwner;
import oracle.ord.media.annotator.utils.Status;

/**
 * This table displays the name and values of the current annotation.
 */
public class AnnotatorAttrTable 
  implements AnnotatorGUIConstants, AnnotatorGUIModelListener, TableModelListener,
             TextClipboardOwner 
{
  
  private static final int ms_iAttrNameCol  = 0; 
  private static final int ms_iAttrValueCol = 1; 
  private AnnotatorTableSorter m_tmSorter; 
  
  JTable    m_tblAttrib; 

  AnnotatorGUIModel          m_model;

  private int               m_iStart;
  private int               m_iEnd;

 public AnnotatorAttrTable( final AnnotatorGUIModel model )
  {
    m_model = model; 
    m_tmSorter = new AnnotatorTableSorter(); 
    m_tmSorter.addColumn( "Attribute Name" );
    m_tmSorter.addColumn( "Attribute Value" );
    m_tblAttrib = new JTable( m_tmSorter )
    {
      // Converting to the model index keeps the tooltip on the name column even when columns are
      // moved. JTable shares its default renderer between cells, so the tooltip is set on every
      // call, to null for value cells, so no stale description is left behind.
      public TableCellRenderer    getCellRenderer( int iRow, 
                                                   int iCol )
      {
        TableCellRenderer tcr = super.getCellRenderer( iRow, iCol );
  
        String  strDesc   = null; 
        int iModelCol  = m_tblAttrib.convertColumnIndexToModel( iCol );    
        if( iModelCol == ms_iAttrNameCol )
        {
          String        strAttr    = (String) m_tblAttrib.getValueAt( iRow, iCol );
          strDesc = null; 
          if( strAttr != null )
          {
            strDesc = tokenize( m_model.getAnnotation().getDescriptor().getAttributeDesc( strAttr )
                                  .getProperty( "AttributeDescription" ) );
          }
          else
            Status.Trace( new StringBuffer("Value at (").append( iRow ).append( ", ").
                                                        append( iCol ).append( ") is null").toString() );   
        } 
        ((DefaultTableCellRenderer) tcr).setToolTipText( strDesc ); 
        return( tcr ); 
      }
    };
    m_tmSorter.init( m_tblAttrib );

    m_tblAttrib.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    m_tblAttrib.getSelectionModel().addListSelectionListener( new ListSelectionListener(){
      public void valueChanged( ListSelectionEvent lse )
      {
        // A selected row enables attribute removal through the model; getThis is used because this
        // here is the listener.
        boolean   bEnabled = m_tblAttrib.getSelectedRow() == -1 ? false : true; 
        m_model.setEnabled( getThis(), REMOVE | ATTRIBUTE, bEnabled );  
      }
    }
    );
    TableColumn col = m_tblAttrib.getColumnModel().getColumn( 1 ); 
    JTextField  text  = new JTextField();

    // Configure Text editor
    col.setCellEditor( new DefaultCellEditor( text ) );
    // This one JTextField edits every value cell, so it is the component getTextComponent hands to
    // the clipboard listener.
    m_model.addClipboardOwner( this, text ); 
  }
  
  public TableCellRenderer getCellRenderer( int row, int cell ) 
  {
    return null; 
  }

  /**
   * Under single selection the highest selected index is the selected row; the editor returned is
   * the one of view column 1.
   */
  private DefaultCellEditor   getCurrentCellEditor()
  {
    int iRow = m_tblAttrib.getSelectionModel().getMaxSelectionIndex(); 
    return( (DefaultCellEditor) m_tblAttrib.getCellEditor( iRow, 1 ) ); 
  }
  
  public JTable               getTable() 
  {
    return m_tblAttrib; 
  }
  
  public JTextComponent       getTextComponent() 
  {
    DefaultCellEditor dce = getCurrentCellEditor(); 
    return ((JTextField) dce.getComponent()); 
  }
  
  public AnnotatorAttrTable   getThis()
  {
    return this; 
  } 
  
  public void                 init()
  {
    m_tmSorter.init( this, m_model ); 
  }
  
  /**
   * Called with null arguments when another clipboard owner becomes current. Cancelling discards
   * an edit in progress, and clearing the selection fires the list selection listener, which
   * disables attribute removal.
   */
  public void  lostOwnership( Clipboard clipboard, Transferable contents )
  {
    DefaultCellEditor dce = getCurrentCellEditor(); 
    dce.cancelCellEditing();
    if( m_tblAttrib.getSelectedRow() != -1 )
      m_tblAttrib.removeRowSelectionInterval( 
        m_tblAttrib.getSelectedRow(), m_tblAttrib.getSelectedRow() ); 
    m_tblAttrib.revalidate(); 
  }
  
  /**
   * The action sits in the high 16 bits of the event ID and the kind in the low 16 bits. SET or
   * ALTER of an annotation refills the table, while an attribute event selects the row with that
   * name.
   */
  public void notify( AnnotatorGUIModelEvent event )
  {
    Object  source      = event.getSource(); 
    
    if( source.equals( this ) )
      return; 
      
    int     id          = event.getID(); 
    
    switch( id & 0xffff0000 )
    {
    case ALTER: // an altered annotation (attribute added or removed) is shown anew
    case SET:
      switch( id & 0xffff )
      {
      case ANNOTATION:
        Annotation  annotation = (Annotation) event.getArg( 0 );
        populateTable( annotation );
      break; 

      case ATTRIBUTE:
        selectAttribute( (String) event.getArg( 0 ) ); 
      break; 
      }
    break; 
    
    case CLIPBOARD:
      switch( id & 0xffff )
      {
      case CUT:
        DefaultCellEditor dce  = getCurrentCellEditor(); 
        ((JTextField)dce.getComponent()).cut(); 
      break; 
      
      case COPY:
        getTextComponent().copy(); 
      break; 
      
      case PASTE:
        getTextComponent().paste(); 
      break; 
      }
    break; 

    case REMOVE:
      switch( id & 0xffff )
      {
      case ATTRIBUTE:
        int     iRow = m_tblAttrib.getSelectedRow(); 
        if( iRow == -1 )
          break; 

        String  strAttr     = (String) m_tmSorter.getValueAt( iRow, ms_iAttrNameCol );
        Object[]  aOptions  = new Object[] { "Yes", "No" }; 

        // The default option is "No"; only index 0, "Yes", removes the attribute, and closing the
        // dialog returns -1, which leaves it.
        int iReturn = JOptionPane.showOptionDialog( null, 
                      new StringBuffer("Are you sure you want to delete the attribute ").
                        append( strAttr ).append( "?" ).toString(), 
                      "Please Confirm",
                      JOptionPane.YES_NO_OPTION, 
                      JOptionPane.QUESTION_MESSAGE, 
                      null, 
                      aOptions, 
                      aOptions[ 1 ] ); 


        if( iReturn == 0 )
          m_model.removeAttribute( strAttr ); 
        
      break; 

      }
    break; 
    }
  }
  
// -- populateTable ------------------------------------------------------------
  public void      populateTable( Annotation annotation )
  {
    // Removing row 0 once per original row empties the table, since the remaining rows move up
    // after each removal.
    for( int iRow = 0, iSize = m_tmSorter.getRowCount(); iRow < iSize; iRow++ )
    {
      m_tmSorter.removeRow( 0 ); 
    }
    
    if( annotation == null )
      return; 

    Enumeration   attrEnum = annotation.getAttributes();

// Cancel editing for the table.
    CellEditor tce = m_tblAttrib.getColumnModel().getColumn(0).getCellEditor();
    // Cancelling rather than stopping discards an edit in progress so it is not written into the
    // new rows; column 0 has no editor set here, hence the null checks.
    if( tce != null )
      tce.cancelCellEditing();

    tce = m_tblAttrib.getColumnModel().getColumn(1).getCellEditor();
    if( tce != null )
      tce.cancelCellEditing();

    Vector      vctRow = null; 
    for( int iIndex = 0; attrEnum.hasMoreElements(); iIndex++ )
    {
      String  strAttributeShort   = (String) attrEnum.nextElement(); 
      vctRow = new Vector(); 
      Descriptor attrdesc = annotation.getDescriptor().getAttributeDesc( strAttributeShort );
      // An attribute whose short name has no descriptor is reported as an error and gets no row.
      if( attrdesc == null )
      {
        Status status = Status.getStatus();
        status.ReportError( Status.ERR_LEVEL_ERROR,
                            new Exception( "Unknown Attribute Name: " + strAttributeShort ) );
        continue;
      }
      
      String  strAttribute        = 
                 attrdesc.getProperty( "AttributeName" );  

      JLabel  lblAttrib           = new JLabel( strAttribute ); 
      lblAttrib.setToolTipText( 
        attrdesc.getProperty( "AttributeDescription" ) );

      Object  attribute           = annotation.getAttribute( strAttributeShort ); 
      // For example "a\r\nb" becomes "a\n\nb".
      if( attribute instanceof String )
      {
        String str = (String) attribute;
        /*
         * Show carriage returns as line breaks in the table
         */ 
        attribute = str.replace( '\r', '\n' ); 
      }
     
      // The row holds the display name from the descriptor, not the short key, followed by the
      // value.
      vctRow.addElement( strAttribute  ); 
      vctRow.addElement( attribute ); 
      m_tmSorter.addRow( vctRow );
      
    } 
    // Finally sort the table
    m_tmSorter.sortByColumn( ms_iAttrNameCol ); /* Sort by the attribute name */
        
    m_tblAttrib.repaint(); 
  }

// -- selectAttribute ---------------------------------------------------------
  private void  selectAttribute( String attribute )
  {
    // Exact match on the name column; the first match is selected, and with none the selection
    // stays unchanged.
    int iNumRows  = m_tmSorter.getRowCount();
    int  iRow  = -1; 
    
    for( int iCandidateRow = 0; iCandidateRow < iNumRows; iCandidateRow++ )
    {
      String  str = (String) m_tmSorter.getValueAt( iCandidateRow, ms_iAttrNameCol );
      if( str == null || (!str.equals( attribute )) )
        continue; 

      iRow = iCandidateRow; 
      break; 
    } 
    
    if( iRow != -1 )
      m_tblAttrib.setRowSelectionInterval( iRow, iRow ); 
  }
  
  /** ---------------------------------------------------------
   * An attribute value has changed. Update the model
   * with the new value.
   */
  public void tableChanged( TableModelEvent tme )
  {    
    m_tmSorter.reallocateIndexes(); 

    // Added or removed rows carry the column ALL_COLUMNS, so only edits of the value column reach
    // the model.
    if( tme.getColumn() != ms_iAttrValueCol )
      return; 
    
    for( int i = tme.getFirstRow(); i <= tme.getLastRow(); i++ )
    {
      String  strAttribute = (String) m_tmSorter.getValueAt( i, ms_iAttrNameCol );

      m_model.getAnnotation();    

      try 
      {
        Object modelValue = m_tmSorter.getValueAt( i, ms_iAttrValueCol );
        // A value that is not a String makes the cast fail; that, like any error from the model,
        // is caught and reported as a warning naming the attribute.
        m_model.setAttribute( strAttribute, (String) modelValue );
      }
      catch( Exception e )
      {
        AnnotatorException ae = new AnnotatorException( 
          new StringBuffer( "Something went awry for field: <" ).
            append( strAttribute ).
            append( ">" ).toString(), e );
        Status status = Status.getStatus(); 
        if( status != null )
          status.ReportError( Status.ERR_LEVEL_WARNING, ae ); 
      }
    }
    m_tmSorter.sortByColumn( ms_iAttrNameCol ); /* Sort by the attribute name */
  }

  /**
   * Splits on whitespace and joins the words, each preceded by a space, adding a line break once
   * the letters counted since the last break exceed 56. For example two words of 30 letters give "
   * w1 w2\n", the count of 60 crossing the limit after the second word. Empty or blank input gives
   * an empty string.
   */
  public static String  tokenize( String strText )
  {
    StringBuffer    strbText    = new StringBuffer(); 
    StringTokenizer strTokenizer  = new StringTokenizer( strText ); 

    int iCount = 0; 
    do
    {
      if( !strTokenizer.hasMoreElements() )
        break; 

      String token = strTokenizer.nextToken(); 
      strbText.append( " " ).append( token ); 
      iCount += token.length(); 
      if( iCount > 56 )
      {
        iCount = 0; 
        strbText.append( "\n" ); 
      } 
    } while( true ); 

    return strbText.toString(); 
  }
}

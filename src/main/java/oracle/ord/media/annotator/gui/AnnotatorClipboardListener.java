/*
 * Tracks which registered text component the cut, copy and paste commands act on and reports their
 * enabled state to the GUI model. Each TextClipboardOwner is registered with its component, whose
 * caret and focus events then come here. Focus moves the current owner, and every other owner is
 * told through lostOwnership; caret moves on the current component enable COPY, and on an editable
 * one CUT and PASTE too.
 */
package oracle.ord.media.annotator.gui;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

import oracle.ord.media.annotator.gui.utils.AnnotatorGUIConstants;
import oracle.ord.media.annotator.gui.utils.TextClipboardOwner;

/**
 * Listens to the caret and focus of every registered JTextComponent.
 * This class and TextClipboardOwner manage the behavior of the copy, paste,
 * and cut buttons, so that they operate on the correct component.
 * @see TextClipboardOwner
 */
public class AnnotatorClipboardListener 
  implements CaretListener, FocusListener, AnnotatorGUIConstants
{
  private AnnotatorGUIModel m_model;
  private int               m_iStart;         // starting caret position       
  private int               m_iEnd;           // ending caret position
  private Vector            m_vctClipboardOwners = new Vector();
  private TextClipboardOwner          m_cboCurrent = null;

  public AnnotatorClipboardListener( AnnotatorGUIModel model )
  {
    m_model = model;
  }
  
  /**
   * The newly added owner becomes current without the others being told; the next focus change
   * runs the full switch.
   */
  public void addClipboardOwner( TextClipboardOwner cbo, JTextComponent component )
  {
    m_vctClipboardOwners.addElement( cbo );
    
    component.addCaretListener( this );
    component.addFocusListener( this );

    m_cboCurrent = cbo;
  } 

  public void caretUpdate( CaretEvent ce )
  {
    JTextComponent component = (JTextComponent) ce.getSource();

    // if this component is not the current one, then do nothing
    if( m_cboCurrent == null || m_cboCurrent.getTextComponent() != component )
      return;
    
    // if there is not selected text, then do nothing
    if( component.getSelectedText() == null )
      return;
     
    // The dot can lie before or after the mark, so m_iStart is not always the smaller position.
    boolean sel = ce.getDot()!=ce.getMark();
    if( sel )
    {
      m_iStart = ce.getDot();
      m_iEnd = ce.getMark();
    }
    
    m_model.setEnabled( m_cboCurrent, COPY, sel );
    if( m_cboCurrent.getTextComponent().isEditable() )
    {
      m_model.setEnabled( m_cboCurrent, CUT, sel );
      // PASTE is enabled only while the system clipboard holds text.
      m_model.setEnabled( m_cboCurrent, PASTE, isClipboardActive() );
    }
  }
  
  /**
   * Owners are matched by component identity; a component without an owner leaves the current
   * owner unchanged.
   */
  public void focusGained( FocusEvent fe )
  {
    Object source = fe.getSource();
    if( source instanceof JTextComponent )
    {
      JTextComponent text = (JTextComponent)source;
      TextClipboardOwner  cbo  = getOwner( text );
      if( cbo != null )
        setTextClipboardOwner( cbo );
    }
  }
  
  public void focusLost( FocusEvent fe )
  {
    // Keeps the selection highlighted after focus moves away, for instance to a toolbar button.
    JTextComponent cmp = (JTextComponent)fe.getSource();
    cmp.getCaret().setSelectionVisible( true ); 
  }

  private TextClipboardOwner   getOwner( JTextComponent component )
  {
    Enumeration enuClipboardOwner = m_vctClipboardOwners.elements();
    while( enuClipboardOwner.hasMoreElements() )
    {
      TextClipboardOwner cbo      = (TextClipboardOwner)enuClipboardOwner.nextElement();
      if( cbo.getTextComponent() == component )
        return( cbo ); 
    }

    return( null );
  }
  
  public TextClipboardOwner   getTextClipboardOwner(){ return( m_cboCurrent ); }   
 
  /**
   * Any failure while reading the clipboard as a string, including empty contents or another data
   * flavour, is caught and counts as no text.
   */
  private boolean isClipboardActive()
  {
    JTextComponent text = m_cboCurrent.getTextComponent(); 
    Clipboard clipboard  = text.getToolkit().getSystemClipboard();
    Transferable contents = clipboard.getContents( this );
    String strContents = null;
    try
    {
      strContents = (String) contents.getTransferData( DataFlavor.stringFlavor );
    }
    catch(Exception e){};
    
    if( strContents == null )
      return( false );
    
    return( true );
  }
  
  
  /**
   * Every owner other than the new one gets lostOwnership with null arguments, so implementations
   * must accept nulls; owners are compared by identity.
   */
  public void setTextClipboardOwner( TextClipboardOwner cbo ) 
  {
    m_cboCurrent = cbo; 
    Object o = null; 
    for( Enumeration e = m_vctClipboardOwners.elements(); e.hasMoreElements(); )
    {
       o = e.nextElement(); 
       if( o != m_cboCurrent )
          ((TextClipboardOwner)o).lostOwnership( null, null ); 
    }
  }
}

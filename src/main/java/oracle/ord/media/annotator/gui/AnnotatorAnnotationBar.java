/*
 * Toolbar with two buttons, one extracting samples and one playing the source media, both handing
 * the work to the shared GUI model. Both start disabled; notify enables them when an annotation is
 * set or altered, according to the model's isExtractable and isPlayable checks. An ENABLE event
 * for EXTR_SMPL switches the extract button directly from its Boolean argument.
 */
package oracle.ord.media.annotator.gui;

import javax.swing.JButton;
import javax.swing.JToolBar;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.gui.utils.AnnotatorButton;
import oracle.ord.media.annotator.gui.utils.AnnotatorButtonListener;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIConstants;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelEvent;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelListener;

/**
 * This class provides a utility bar that exposes pertinent annotation functions.
 */
public class AnnotatorAnnotationBar extends JToolBar 
  implements AnnotatorGUIConstants, AnnotatorGUIModelListener 
{
  JButton m_btExtract; 
  JButton m_btPlayback; 

  private AnnotatorGUIModel m_model;
  
  public AnnotatorAnnotationBar( AnnotatorGUIModel model )
  {
    m_model = model;
    
    setFloatable( false );
    
    add( m_btExtract = new AnnotatorButton("lib/icons/Extract.gif","Extract Samples",
                                       new AnnotatorButtonListener()
                                        {
                                          // Inside this anonymous listener, this is the listener
                                          // object, not the toolbar, so the toolbar's notify does
                                          // not skip the ENABLE event raised here as coming from
                                          // itself.
                                          public void buttonPressed()
                                          {
                                            m_model.setEnabled( this, EXTR_SMPL, false );
                                            m_model.extractMedia( this );
                                            m_btExtract.setEnabled( false );
                                          }
                                        } ) );
    add( m_btPlayback = new AnnotatorButton("lib/icons/Play.gif","Play Source",
                                       new AnnotatorButtonListener()
                                        {
                                          public void buttonPressed()
                                          {
                                            m_model.playMedia();
                                          }
                                        } ) );
      
    m_btExtract.setEnabled( false );
    m_btPlayback.setEnabled( false );
    
  } // end constructor   
  
 
  public void doClickParse()
  {
    
  } 
  /**
   * The action sits in the high 16 bits of the event ID and the kind in the low 16 bits. A null
   * annotation disables both buttons; ENABLE expects a Boolean as argument 0.
   */
  public void notify( AnnotatorGUIModelEvent event )
  {
    Object  source      = event.getSource(); 
    
    if( source.equals( this ) )
      return; 
      
    int id = event.getID(); 
    
    switch( id & 0xffff0000 )
    {
    case SET:
    case ALTER:
       switch( id & 0xffff )
       {
       case ANNOTATION:
         Annotation  annotation = (Annotation) event.getArg( 0 );
  
         m_btExtract.setEnabled( (annotation == null ) ? false :
                                     m_model.isExtractable( annotation ) );
                                       
         m_btPlayback.setEnabled( (annotation == null ) ? false :
                                    m_model.isPlayable( annotation ) );
       break; 
       
       default: 
       break; 
       }
    break; 

    case ENABLE:
      boolean enable = ((Boolean)event.getArg(0)).booleanValue();       

      switch( id & 0xffff )
      {
      case EXTR_SMPL:
        m_btExtract.setEnabled( enable );
      break; 
    
      default: 
      break; 
      }
    break; 
    
    default: 
    break; 
    } // end switch
 
  }
}

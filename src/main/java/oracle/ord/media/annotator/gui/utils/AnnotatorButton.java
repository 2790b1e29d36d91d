package oracle.ord.media.annotator.gui.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * AnnotatorButton.java</BR></BR>
 *
 *
 * Used to create buttons for the Annotator gui.  The image used by the
 * button and the tooltip for the button are passed in.  If the button
 * has an action associated with it then an AnnotatorButtonListener should
 * be passed in as well.</BR></BR>
 *
 * Certain functions such as highlighting buttons when the mouse moves
 * over the button is built in.
 *
 */


public class AnnotatorButton extends JButton
{
      //--- Listener notified when the button is pressed.

      private     AnnotatorButtonListener m_abl   = null;

      //--- Constructor

      //---

      public AnnotatorButton( String         szImage,
                              String         szTip,
                              AnnotatorButtonListener abl )
      {
             //--- Super Constructor
               
             super( new ImageIcon( szImage ) );

             //--- Initialize class attributes.
             
             m_abl = abl;

             //--- Setup change default look and feel mouse listeners.
             
             addMouseListener( new ButtonStyleChanger( this ) );

             //--- Add any listeners passed to the constructor.
             
             if( abl != null )
             {
                 // Each call adds another ActionListener, so calling addButtonListener again later
                 // leaves the earlier listeners registered. Every registered listener then calls
                 // whatever m_abl currently holds, so the latest listener gets one buttonPressed
                 // per registration.
                 addButtonListener( abl );
             }

             //--- Finish up with remaining setup calls.
             
             setToolTipText( szTip );
             // Buttons start disabled and must be enabled by the caller. While disabled,
             // ButtonStyleChanger will not highlight them on mouse entry.
             setEnabled( false );
             // The border is hidden until the mouse enters an enabled button, which is how the
             // highlight effect appears.
             setBorderPainted( false );
      }

      //--- addButtonListener
      //---
      //--- Takes an AnnotatorButtonListener and registers it as
      //--- the listener for any buttons pressed.

      public void addButtonListener( AnnotatorButtonListener abl )
      {

         //--- Reference listener.
          
         m_abl = abl;
         
         //--- Added the actionPerformed listener.
         
         addActionListener ( new ActionListener()
         {
            // m_abl is read at press time rather than captured here, so replacing the listener
            // redirects every earlier registration to the new one.
            public void actionPerformed ( ActionEvent e )
            {
                //--- Get source of action.
    
                JButton jb = (JButton)e.getSource();

                //--- Notify the registered listener.
                   
                m_abl.buttonPressed();
            }
     });
      }
      
      //--- ButtonStyleChanger Class
      //---

      //--- Keeps a reference to the calling button.

      //--- The enabled state of the button determines whether
      //--- the border should be highlighted when the mouse
      //--- enters.

      private static class ButtonStyleChanger extends MouseAdapter
      {
          //--- Reference to calling button.
          
          private final AnnotatorButton m_jb;
          


          //--- Constructor
          //--- Creates a reference to the button that this listener
          //--- is listening to.

          ButtonStyleChanger( AnnotatorButton jb )
          {
              // Not read by the handlers below. They take the button from the event's component
              // instead, so this adapter works on whatever component it is attached to, as long as
              // that component is a JButton.
              m_jb = jb;
          }

          //--- Called when mouse enters a button.

          //--- Highlight the border of the button if the button is
          //--- enabled.

          public void mouseEntered( MouseEvent me )
          {
              //--- Get reference to current button.

              JButton jb = (JButton)me.getComponent();

              //--- Check to see if the button is enabled.

              if( jb.isEnabled() )
              {
                  //--- If enabled put the highlight border around
                  //--- the current button and return.

                  jb.setBorderPainted( true );
              }
          }

          //--- Called when mouse exits a button.

          //--- Turn off highlight around button.

          public void mouseExited( MouseEvent me )
          {
              //--- Get reference to current button.

              JButton jb = (JButton)me.getComponent();

              //--- Turn off highlight of border.

              jb.setBorderPainted( false );
          }
      }
}

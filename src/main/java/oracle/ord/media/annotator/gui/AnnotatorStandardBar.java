/*
 * Toolbar whose three icon buttons pass user requests to the shared GUI model. New and Open first
 * ask the model to close any loaded annotation through a dialog, and stop if that close reports a
 * cancel. Otherwise New shows the new-annotation dialog and Open asks the model to open an
 * annotation. Save asks the model to save. The bar also listens to model events and turns Save on
 * or off according to whether a set or altered annotation is non-null.
 */
package oracle.ord.media.annotator.gui;

import javax.swing.JButton;
import javax.swing.JToolBar;

import oracle.ord.media.annotator.gui.utils.AnnotatorButton;
import oracle.ord.media.annotator.gui.utils.AnnotatorButtonListener;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIConstants;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelEvent;
import oracle.ord.media.annotator.gui.utils.AnnotatorGUIModelListener;

/**
 * AnnotatorStandardBar is a toolbar used to display standard annotator
 * operations:<br>
 * New, Open and Save.
 */
public class AnnotatorStandardBar
    extends JToolBar
    implements AnnotatorGUIConstants, AnnotatorGUIModelListener
{

    JButton m_btNew;

    JButton m_btOpen;

    JButton m_btSave;

    /* Private Attributes *****************************************************/
    private AnnotatorGUIModel m_model;

    /* Public Constructor *****************************************************/
    /**
     * Standard toolbar of GUI Annotator.
     * 
     * @param model
     *          Default model of AnnotatorGUI, contains resources for all.
     */
    public AnnotatorStandardBar(AnnotatorGUIModel model)
    {
        super();

        m_model = model;

        setFloatable(false);

        add(m_btNew = new AnnotatorButton(
                "lib/icons/New.gif",
                "New Annotation",
                new AnnotatorButtonListener()
                {
                    public void buttonPressed()
                    {
                        // warn user on file save
                        if ( m_model.getAnnotation() != null )
                        {
                            // use dialog to get input from user
                            m_model.closeAnnotationByDialog();

                            // Stops before any new-annotation dialog is shown when the model
                            // reports that the close dialog was canceled.
                            if ( m_model.testAndSetCloseCanceled() )
                                return;

                            Object result = m_model.getDialogResult();

                            if ( result != null )
                            {
                                String res = (String)result;

                                // A dialog result of exactly the string "Canceled" also aborts; a
                                // null result or any other string falls through to the
                                // new-annotation dialog.
                                if ( res.equals("Canceled") )
                                    return;
                            }
                        }
                        // Reached either when no annotation is loaded or when closing it was not
                        // canceled; the listener itself is passed as the source.
                        m_model.showDialog( this, "new annotation" );
                    }
                } ) );
        m_btNew.setEnabled( true );

        add( m_btOpen = new AnnotatorButton(
                "lib/icons/Open.gif",
                "Open Annotation",
                new AnnotatorButtonListener()
                {
                    // Follows the same close-first order as New, so a loaded annotation is offered
                    // for closing before another is opened.
                    public void buttonPressed()
                    {
                        // warn user on file save
                        if ( m_model.getAnnotation() != null )
                        {
                            // use dialog to get input from user
                            m_model.closeAnnotationByDialog();

                            if ( m_model.testAndSetCloseCanceled() )
                                return;

                            Object result = m_model.getDialogResult();

                            if ( result != null )
                            {
                                String res = (String)result;

                                if ( res.equals("Canceled") )
                                    return;
                            }
                        }
                        // open it
                        m_model.openAnnotation( this );
                    }
                } ) );
        m_btOpen.setEnabled( true );

        add( m_btSave = new AnnotatorButton(
                "lib/icons/Save.gif",
                "Save Annotation",
                new AnnotatorButtonListener()
                {
                    public void buttonPressed()
                    {
                        m_model.saveAnnotation(this, false );
                    }
                } ) );
        // Save starts disabled and is only switched on by notify, when a SET or ALTER event for
        // ANNOTATION carries a non-null first argument.
        m_btSave.setEnabled( false );

    }

    /* Public Methods *********************************************************/
    /**
     * Handle events received from the model.
     * 
     * @param e
     *          the event.
     */
    public void
        notify(AnnotatorGUIModelEvent e)
    {

        // Events that this bar raised itself are ignored, so it never reacts to its own requests.
        if ( e.getSource().equals( this ) )
            return;

        // The event ID is split in two: the bits above the low 16 select the action, such as SET
        // or ALTER, and the low 16 bits select the target. For example, an ID built from SET and
        // ANNOTATION matches SET here and ANNOTATION in the inner switch.
        switch ( e.getID() & ~0xffff )
        {
        case ALTER:
        case SET:
            {
                // if an annotation comes in, enable the panel
                switch ( e.getID() & 0xffff )
                {
                case ANNOTATION:
                    {
                        // Save follows the annotation carried by the event: it is enabled for a
                        // non-null annotation and disabled when the argument is null.
                        boolean bEnabled = ( e.getArg(0) != null);
                        m_btSave.setEnabled( bEnabled );
                    }
                    break;
                }
            }
            break;

        case ENABLE:
            {
                // the argument of this event is a Boolean
                ((Boolean)e.getArg(0)).booleanValue();
            }
            break;

        default:
            break;
        }
    }

}

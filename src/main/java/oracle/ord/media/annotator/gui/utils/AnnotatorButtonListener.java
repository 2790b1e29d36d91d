package oracle.ord.media.annotator.gui.utils;

/**
 * AnnotatorButtonListener.java - </BR></BR>
 *
 * Interface meant to be used to register itself with a button.
 * Classes implementing this interface can tell whether a
 * button was pressed.<BR><BR>
 */

public interface AnnotatorButtonListener
{
    //--- Interface Method
    //---

    //--- Called when a button is pressed. (ie action is finished).

    public void buttonPressed();    
}

package oracle.ord.media.annotator.gui;

import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * AnnotatorTableModelMap is the class which gets bound to the
 * annotation key-value pair table.
 */
public class
    AnnotatorTableModelMap
    extends DefaultTableModel
{
    
    /* Protected Attributes ***************************************************/
    
    /**
     * The GUI model of the annotator.
     */
    protected AnnotatorGUIModel   m_model;
    
    /* Public Methods *********************************************************/
    
    
    /**
     * Class inits table.
     * 
     * @param listener Object to handle update calls in the model.
     * @param mdl Default model of AnnotatorGUI, contains resources for all.
     */
    public void 
        init ( TableModelListener listener, AnnotatorGUIModel mdl )
    {
        m_model = mdl;
        
        // The listener receives every change made through this table model.
        addTableModelListener( listener );
    }
    
    
    /**
     * Cells of the first column are editable only while they are empty;
     * all other cells are always editable.
     */
    public boolean isCellEditable(int row, int column)
    {
        // Throws ClassCastException if a first-column cell holds a non-String, and
        // NullPointerException if it holds null.
        if (column == 0)
            return ((String)getValueAt(row, column)).length() == 0;
        else
            return true;
    }
    
    
}

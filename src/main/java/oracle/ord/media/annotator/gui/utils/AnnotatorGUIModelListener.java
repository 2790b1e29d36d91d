/*
 * Declares the callback through which model events reach observers.
 */
package oracle.ord.media.annotator.gui.utils;

public interface AnnotatorGUIModelListener
{
	public void notify( AnnotatorGUIModelEvent e );
}

/*
 * Stand-in for the vendor's web UI renderer: the List component (oracle.cabo.ui.beans.form.ListBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.form;

public class ListBean extends OptionContainerBean
{
}

/*
 * Stand-in for the vendor's web UI renderer: the Choice component (oracle.cabo.ui.beans.form.ChoiceBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.form;

public class ChoiceBean extends OptionContainerBean
{
}

/*
 * Stand-in for the vendor's web UI renderer: the RadioButton component (oracle.cabo.ui.beans.form.RadioButtonBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.form;

import oracle.cabo.ui.BaseMutableUINode;

public class RadioButtonBean extends BaseMutableUINode
{
}

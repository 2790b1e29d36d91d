/*
 * Stand-in for the vendor's web UI renderer: the CheckBox component (oracle.cabo.ui.beans.form.CheckBoxBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.form;

import oracle.cabo.ui.BaseMutableUINode;

public class CheckBoxBean extends BaseMutableUINode
{
}

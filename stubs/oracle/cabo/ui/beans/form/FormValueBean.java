/*
 * Stand-in for the vendor's web UI renderer: the FormValue component (oracle.cabo.ui.beans.form.FormValueBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.form;

import oracle.cabo.ui.BaseMutableUINode;

public class FormValueBean extends BaseMutableUINode
{
}

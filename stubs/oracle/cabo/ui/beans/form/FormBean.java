/*
 * Stand-in for the vendor's web UI renderer: the Form component (oracle.cabo.ui.beans.form.FormBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.form;

import oracle.cabo.ui.BaseMutableUINode;

public class FormBean extends BaseMutableUINode
{
}

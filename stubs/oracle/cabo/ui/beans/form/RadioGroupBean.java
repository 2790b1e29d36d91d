/*
 * Stand-in for the vendor's web UI renderer: the RadioGroup component (oracle.cabo.ui.beans.form.RadioGroupBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.form;

import oracle.cabo.ui.BaseMutableUINode;

public class RadioGroupBean extends BaseMutableUINode
{
}

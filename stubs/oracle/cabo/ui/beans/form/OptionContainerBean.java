/*
 * Stand-in for the vendor's web UI renderer: the OptionContainer component (oracle.cabo.ui.beans.form.OptionContainerBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.form;

import oracle.cabo.ui.BaseMutableUINode;

public class OptionContainerBean extends BaseMutableUINode
{
}

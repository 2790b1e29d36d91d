/*
 * Stand-in for the vendor's web UI renderer: the Separator component (oracle.cabo.ui.beans.layout.SeparatorBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.layout;

import oracle.cabo.ui.BaseMutableUINode;

public class SeparatorBean extends BaseMutableUINode
{
}

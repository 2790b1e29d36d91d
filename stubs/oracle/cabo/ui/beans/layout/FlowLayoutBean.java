/*
 * Stand-in for the vendor's web UI renderer: the FlowLayout component (oracle.cabo.ui.beans.layout.FlowLayoutBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.layout;

import oracle.cabo.ui.BaseMutableUINode;

public class FlowLayoutBean extends BaseMutableUINode
{
}

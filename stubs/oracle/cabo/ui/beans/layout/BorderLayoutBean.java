/*
 * Stand-in for the vendor's web UI renderer: the BorderLayout component (oracle.cabo.ui.beans.layout.BorderLayoutBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.layout;

import oracle.cabo.ui.BaseMutableUINode;

public class BorderLayoutBean extends BaseMutableUINode
{
}

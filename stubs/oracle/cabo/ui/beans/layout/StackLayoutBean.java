/*
 * Stand-in for the vendor's web UI renderer: the StackLayout component (oracle.cabo.ui.beans.layout.StackLayoutBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.layout;

import oracle.cabo.ui.BaseMutableUINode;

public class StackLayoutBean extends BaseMutableUINode
{
}

/*
 * Stand-in for the vendor's web UI renderer: the RowLayout component (oracle.cabo.ui.beans.layout.RowLayoutBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.layout;

import oracle.cabo.ui.BaseMutableUINode;

public class RowLayoutBean extends BaseMutableUINode
{
}

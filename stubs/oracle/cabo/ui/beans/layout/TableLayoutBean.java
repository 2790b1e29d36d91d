/*
 * Stand-in for the vendor's web UI renderer: the TableLayout component (oracle.cabo.ui.beans.layout.TableLayoutBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.layout;

import oracle.cabo.ui.BaseMutableUINode;

public class TableLayoutBean extends BaseMutableUINode
{
}

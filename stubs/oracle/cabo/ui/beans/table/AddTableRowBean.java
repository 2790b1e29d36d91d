/*
 * Stand-in for the vendor's web UI renderer: the AddTableRow component (oracle.cabo.ui.beans.table.AddTableRowBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.table;

import oracle.cabo.ui.BaseMutableUINode;

public class AddTableRowBean extends BaseMutableUINode
{
}

/*
 * Stand-in for the vendor's web UI renderer: the Column component (oracle.cabo.ui.beans.table.ColumnBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.table;

import oracle.cabo.ui.BaseMutableUINode;

public class ColumnBean extends BaseMutableUINode
{
}

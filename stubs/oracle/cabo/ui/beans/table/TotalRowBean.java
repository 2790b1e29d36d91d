/*
 * Stand-in for the vendor's web UI renderer: the TotalRow component (oracle.cabo.ui.beans.table.TotalRowBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.table;

import oracle.cabo.ui.BaseMutableUINode;

public class TotalRowBean extends BaseMutableUINode
{
}

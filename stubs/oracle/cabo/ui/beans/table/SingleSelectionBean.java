/*
 * Stand-in for the vendor's web UI renderer: the SingleSelection component (oracle.cabo.ui.beans.table.SingleSelectionBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.table;

import oracle.cabo.ui.BaseMutableUINode;

public class SingleSelectionBean extends BaseMutableUINode
{
}

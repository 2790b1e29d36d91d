/*
 * Stand-in for the vendor's web UI renderer: the DataScope component (oracle.cabo.ui.beans.DataScopeBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans;

import oracle.cabo.ui.BaseMutableUINode;

public class DataScopeBean extends BaseMutableUINode
{
}

/*
 * Stand-in for the vendor's web UI renderer: the CellFormat component (oracle.cabo.ui.beans.layout.CellFormatBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.layout;

import oracle.cabo.ui.BaseMutableUINode;

public class CellFormatBean extends BaseMutableUINode
{
}

/*
 * Stand-in for the vendor's web UI renderer: the Header component (oracle.cabo.ui.beans.layout.HeaderBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.layout;

import oracle.cabo.ui.BaseMutableUINode;

public class HeaderBean extends BaseMutableUINode
{
}

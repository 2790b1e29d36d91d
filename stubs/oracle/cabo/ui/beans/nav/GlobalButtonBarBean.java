/*
 * Stand-in for the vendor's web UI renderer: the GlobalButtonBar component (oracle.cabo.ui.beans.nav.GlobalButtonBarBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.nav;

import oracle.cabo.ui.BaseMutableUINode;

public class GlobalButtonBarBean extends BaseMutableUINode
{
}

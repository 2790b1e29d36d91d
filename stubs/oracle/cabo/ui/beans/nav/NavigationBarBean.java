/*
 * Stand-in for the vendor's web UI renderer: the NavigationBar component (oracle.cabo.ui.beans.nav.NavigationBarBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.nav;

import oracle.cabo.ui.BaseMutableUINode;

public class NavigationBarBean extends BaseMutableUINode
{
}

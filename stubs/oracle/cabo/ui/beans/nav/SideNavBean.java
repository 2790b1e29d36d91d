/*
 * Stand-in for the vendor's web UI renderer: the SideNav component (oracle.cabo.ui.beans.nav.SideNavBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.nav;

import oracle.cabo.ui.BaseMutableUINode;

public class SideNavBean extends BaseMutableUINode
{
}

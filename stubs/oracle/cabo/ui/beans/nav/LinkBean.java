/*
 * Stand-in for the vendor's web UI renderer: the Link component (oracle.cabo.ui.beans.nav.LinkBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.nav;

import oracle.cabo.ui.BaseMutableUINode;

public class LinkBean extends BaseMutableUINode
{
}

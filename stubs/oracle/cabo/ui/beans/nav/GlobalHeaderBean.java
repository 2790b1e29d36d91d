/*
 * Stand-in for the vendor's web UI renderer: the GlobalHeader component (oracle.cabo.ui.beans.nav.GlobalHeaderBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.nav;

import oracle.cabo.ui.BaseMutableUINode;

public class GlobalHeaderBean extends BaseMutableUINode
{
}

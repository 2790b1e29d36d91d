/*
 * Stand-in for the vendor's web UI renderer: the QuickLinks component (oracle.cabo.ui.beans.nav.QuickLinksBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.nav;

import oracle.cabo.ui.BaseMutableUINode;

public class QuickLinksBean extends BaseMutableUINode
{
}

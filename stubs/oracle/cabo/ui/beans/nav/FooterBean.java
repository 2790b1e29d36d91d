/*
 * Stand-in for the vendor's web UI renderer: the Footer component (oracle.cabo.ui.beans.nav.FooterBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.nav;

import oracle.cabo.ui.BaseMutableUINode;

public class FooterBean extends BaseMutableUINode
{
}

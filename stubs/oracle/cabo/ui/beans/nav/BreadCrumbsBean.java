/*
 * Stand-in for the vendor's web UI renderer: the BreadCrumbs component (oracle.cabo.ui.beans.nav.BreadCrumbsBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.nav;

import oracle.cabo.ui.BaseMutableUINode;

public class BreadCrumbsBean extends BaseMutableUINode
{
}

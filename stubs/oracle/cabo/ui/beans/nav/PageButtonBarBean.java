/*
 * Stand-in for the vendor's web UI renderer: the PageButtonBar component (oracle.cabo.ui.beans.nav.PageButtonBarBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.nav;

import oracle.cabo.ui.BaseMutableUINode;

public class PageButtonBarBean extends BaseMutableUINode
{
}

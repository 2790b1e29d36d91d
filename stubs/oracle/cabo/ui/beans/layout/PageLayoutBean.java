/*
 * Stand-in for the vendor's web UI renderer: the PageLayout component (oracle.cabo.ui.beans.layout.PageLayoutBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.layout;

import oracle.cabo.ui.BaseMutableUINode;

public class PageLayoutBean extends BaseMutableUINode
{
}

/*
 * Stand-in for the vendor's web UI renderer: the ContentFooter component (oracle.cabo.ui.beans.layout.ContentFooterBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.layout;

import oracle.cabo.ui.BaseMutableUINode;

public class ContentFooterBean extends BaseMutableUINode
{
}

/*
 * Stand-in for the vendor's web UI renderer: the HideShow component (oracle.cabo.ui.beans.layout.HideShowBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.layout;

import oracle.cabo.ui.BaseMutableUINode;

public class HideShowBean extends BaseMutableUINode
{
}

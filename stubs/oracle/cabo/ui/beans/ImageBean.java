/*
 * Stand-in for the vendor's web UI renderer: the Image component (oracle.cabo.ui.beans.ImageBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans;

import oracle.cabo.ui.BaseMutableUINode;

public class ImageBean extends BaseMutableUINode
{
}

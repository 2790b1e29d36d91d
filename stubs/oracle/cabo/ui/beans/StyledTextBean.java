/*
 * Stand-in for the vendor's web UI renderer: the StyledText component (oracle.cabo.ui.beans.StyledTextBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans;

import oracle.cabo.ui.BaseMutableUINode;

public class StyledTextBean extends BaseMutableUINode
{
}

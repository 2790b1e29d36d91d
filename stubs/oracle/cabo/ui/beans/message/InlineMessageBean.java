/*
 * Stand-in for the vendor's web UI renderer: the InlineMessage component (oracle.cabo.ui.beans.message.InlineMessageBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.message;

import oracle.cabo.ui.BaseMutableUINode;

public class InlineMessageBean extends BaseMutableUINode
{
}

/*
 * Stand-in for the vendor's web UI renderer: the MessageBox component (oracle.cabo.ui.beans.message.MessageBoxBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.message;

import oracle.cabo.ui.BaseMutableUINode;

public class MessageBoxBean extends BaseMutableUINode
{
}

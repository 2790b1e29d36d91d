/*
 * Stand-in for the vendor's web UI renderer: the MessageStyledText component (oracle.cabo.ui.beans.message.MessageStyledTextBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.message;

import oracle.cabo.ui.BaseMutableUINode;

public class MessageStyledTextBean extends BaseMutableUINode
{
}

/*
 * Stand-in for the vendor's web UI renderer: the MessagePrompt component (oracle.cabo.ui.beans.message.MessagePromptBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.message;

import oracle.cabo.ui.BaseMutableUINode;

public class MessagePromptBean extends BaseMutableUINode
{
}

/*
 * Stand-in for the vendor's web UI renderer: the TextInput component (oracle.cabo.ui.beans.form.TextInputBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.form;

import oracle.cabo.ui.BaseMutableUINode;

public class TextInputBean extends BaseMutableUINode
{
}

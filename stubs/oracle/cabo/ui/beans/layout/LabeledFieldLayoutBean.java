/*
 * Stand-in for the vendor's web UI renderer: the LabeledFieldLayout component (oracle.cabo.ui.beans.layout.LabeledFieldLayoutBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.layout;

import oracle.cabo.ui.BaseMutableUINode;

public class LabeledFieldLayoutBean extends BaseMutableUINode
{
}

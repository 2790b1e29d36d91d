/*
 * Stand-in for the vendor's web UI renderer: the Shuttle component (oracle.cabo.ui.beans.form.ShuttleBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.form;

import oracle.cabo.ui.BaseMutableUINode;

public class ShuttleBean extends BaseMutableUINode
{
}

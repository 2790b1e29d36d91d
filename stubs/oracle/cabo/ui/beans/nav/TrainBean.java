/*
 * Stand-in for the vendor's web UI renderer: the Train component (oracle.cabo.ui.beans.nav.TrainBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.nav;

import oracle.cabo.ui.BaseMutableUINode;

public class TrainBean extends BaseMutableUINode
{
}

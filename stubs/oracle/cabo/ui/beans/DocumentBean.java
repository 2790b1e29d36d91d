/*
 * Stand-in for the vendor's web UI renderer: the Document component (oracle.cabo.ui.beans.DocumentBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans;

import oracle.cabo.ui.BaseMutableUINode;

public class DocumentBean extends BaseMutableUINode
{
}

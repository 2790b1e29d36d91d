/*
 * Stand-in for the vendor's web UI renderer: the Button component (oracle.cabo.ui.beans.nav.ButtonBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.nav;

public class ButtonBean extends LinkBean
{
}

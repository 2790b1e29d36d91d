/*
 * Stand-in for the vendor's web UI renderer: the LovField component (oracle.cabo.ui.beans.form.LovFieldBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.form;

public class LovFieldBean extends TextInputBean
{
}

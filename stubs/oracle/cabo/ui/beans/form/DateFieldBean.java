/*
 * Stand-in for the vendor's web UI renderer: the DateField component (oracle.cabo.ui.beans.form.DateFieldBean); all it does is
 * in the generic base.
 */
package oracle.cabo.ui.beans.form;

public class DateFieldBean extends TextInputBean
{
}

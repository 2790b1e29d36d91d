/*
 * Stand-in for the vendor's web UI renderer: the ResetButton component
 * (oracle.cabo.ui.beans.form.ResetButtonBean), a kind of link; the label is its text.
 */
package oracle.cabo.ui.beans.form;

import oracle.cabo.ui.beans.nav.LinkBean;

public class ResetButtonBean extends LinkBean
{
  public ResetButtonBean(String label)
  {
    setText(label);
  }
}

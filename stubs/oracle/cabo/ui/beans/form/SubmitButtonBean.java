/*
 * Stand-in for the vendor's web UI renderer: the SubmitButton component
 * (oracle.cabo.ui.beans.form.SubmitButtonBean), a kind of link; the label is its text.
 */
package oracle.cabo.ui.beans.form;

import oracle.cabo.ui.beans.nav.LinkBean;

public class SubmitButtonBean extends LinkBean
{
  public SubmitButtonBean(String label)
  {
    setText(label);
  }
}

/*
 * Reuses LinkTag's attribute handling but creates a ButtonBean as its node.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.nav.ButtonBean;

public class ButtonTag extends LinkTag
{
  public UINode createBean()
  {
    return new ButtonBean();
  }
}

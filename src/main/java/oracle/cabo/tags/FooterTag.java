/*
 * Mutable node tag whose node is a new FooterBean.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.nav.FooterBean;

public class FooterTag extends MutableUINodeTag
{
  public UINode createBean()
  {
    return new FooterBean();
  }
}

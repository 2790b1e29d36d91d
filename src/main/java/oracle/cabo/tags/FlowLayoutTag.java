/*
 * Mutable node tag whose node is a new FlowLayoutBean.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.layout.FlowLayoutBean;

public class FlowLayoutTag extends MutableUINodeTag
{
  public UINode createBean()
  {
    return new FlowLayoutBean();
  }
}

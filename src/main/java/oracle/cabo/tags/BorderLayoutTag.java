/*
 * Mutable node tag whose node is a new BorderLayoutBean.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.layout.BorderLayoutBean;

public class  BorderLayoutTag extends MutableUINodeTag
{

  public UINode createBean()
  {
    return new BorderLayoutBean();
  }

}

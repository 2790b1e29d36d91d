/*
 * Mutable node tag whose node is a new DocumentBean.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.DocumentBean;

public class DocumentTag extends MutableUINodeTag
{
  public UINode createBean()
  {
    return new DocumentBean();
  }
}

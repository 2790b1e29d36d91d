/*
 * Tag handler that supplies a new StackLayoutBean and keeps all other inherited behavior.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.layout.StackLayoutBean;

public class StackLayoutTag extends MutableUINodeTag
{
  public UINode createBean()
  {
    return new StackLayoutBean();
  }
}

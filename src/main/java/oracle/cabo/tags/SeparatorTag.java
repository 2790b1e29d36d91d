/*
 * Tag handler that supplies a new SeparatorBean as its bean.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.layout.SeparatorBean;

public class SeparatorTag extends UINodeTag
{

  // Method for creating SeparatorBean  
  public UINode createBean()
  {
    return new SeparatorBean();
  }
}

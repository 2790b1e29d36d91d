/*
 * Creates a DataScopeBean and publishes it under the tag's id in page scope.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.DataScopeBean;

public class DataScopeTag extends MutableUINodeTag
{
  public UINode createBean()
  {
    DataScopeBean bean = new DataScopeBean();
    pageContext.setAttribute(getId(), bean);
    return bean;
  }
}

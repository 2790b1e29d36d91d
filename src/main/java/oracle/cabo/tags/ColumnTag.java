/*
 * Table column tag whose ColumnBean is also published as a request-scope attribute under the tag's
 * id during initialization.
 */
package oracle.cabo.tags;

import javax.servlet.jsp.PageContext;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.table.ColumnBean;

public class ColumnTag extends UINodeTag
{

  public UINode createBean()
  {
    return new ColumnBean();
  }

  public void initializeProperties()
  {
    super.initializeProperties();
    // A null id makes setAttribute throw NullPointerException.
    pageContext.setAttribute(getId(), getBean(), PageContext.REQUEST_SCOPE);
  }
}

/*
 * Replaces the inherited bean with a SortableHeaderBean. After the inherited initialization, it
 * adds the sortable and value attributes as unchanged strings and skips any that are null.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.table.SortableHeaderBean;

public class SortableTableHeaderTag extends MessageStyledTextTag
{
  String sortable;

  String value;

  public UINode createBean()
  {
    return new SortableHeaderBean();
  }

  public void initializeProperties()
  {
    super.initializeProperties();
    SortableHeaderBean bean = (SortableHeaderBean)getBean();
    if (sortable != null)
      bean.setSortable(sortable);
    if (value != null)
      bean.setValue(value);
  }

  public String getSortable()
  {
    return sortable;
  }

  public void setSortable(String sortable)
  {
    this.sortable = sortable;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public void releaseBean()
  {
    super.releaseBean();
    // Cleared after the superclass release so the next use of this handler does not see these
    // values.
    sortable = null;
    value = null;
  }
}

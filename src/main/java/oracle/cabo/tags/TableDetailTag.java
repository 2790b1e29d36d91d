/*
 * At the end of the tag, applies this flow layout's properties. When the tag is nested inside a
 * TableTag, it hands its own container to that table's bean as the detail. Without an enclosing
 * TableTag, nothing is attached or rendered here.
 */
package oracle.cabo.tags;

import javax.servlet.jsp.JspException;

import oracle.cabo.ui.beans.table.TableBean;

public class TableDetailTag extends FlowLayoutTag
{
  public int doEndTag() throws JspException
  {
    try
    {
      // transfer the contained properties
      initializeProperties();

      // attach the detail to the enclosing table, if any
      TableTag parentTag =
        (TableTag)findAncestorWithClass(this, Class.forName("oracle.cabo.tags.TableTag"));

      if (parentTag != null)
      {
        TableBean tbean = (TableBean)parentTag.getContainer();
        tbean.setDetail(getContainer());
      }
      return EVAL_PAGE;
    }
    catch (Exception e)
    {
      throw new JspException(e.getLocalizedMessage());
    }
  }

}

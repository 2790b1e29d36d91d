/*
 * Builds an AddTableRowBean from the tag's string attributes and, when the tag closes, attaches it
 * as an indexed child of the bean held by the nearest enclosing TableTag. The setters only store
 * strings, initializeProperties copies the non-null ones onto the bean, and releaseBean clears
 * them so a reused tag instance starts empty.
 */
package oracle.cabo.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.table.AddTableRowBean;
import oracle.cabo.ui.beans.table.TableBean;

public class AddTableRowTag extends UINodeTag
{

  public UINode createBean()
  {
    return new AddTableRowBean();

  }


  public void initializeProperties()
  {
      super.initializeProperties();
      AddTableRowBean bean = (AddTableRowBean)getBean();

      if (destination != null)
        bean.setDestination(destination);
      
      // rows is parsed as a decimal int, so "3" gives 3, while "abc" throws NumberFormatException,
      // which doEndTag wraps in a JspException.
      if (rows != null)
        bean.setRows(Integer.parseInt(rows));

      if (text != null)
        bean.setText(text); 
  }

  public int doEndTag() throws JspException
  {
    try
    {
      initializeProperties();

      AddTableRowBean addRowBean = (AddTableRowBean)getBean();
      
      // The returned context is discarded; the call still stores a new page-scope rendering
      // context if none exists yet.
      CaboUtil.getCaboRenderingContext(pageContext, this);
      
      TableTag tableTag = (TableTag)findAncestorWithClass( 
              this, 
              Class.forName("oracle.cabo.tags.TableTag"));

      // Without an enclosing TableTag the bean is configured but attached nowhere.
      if (tableTag != null)
        ((TableBean)tableTag.getContainer()).addIndexedChild(addRowBean);

      return TagSupport.EVAL_PAGE;
    }
    catch (Exception e)
    {
      throw new JspException(e.getLocalizedMessage());
    }
  }
  public String getDestination()
  {
    return destination;
  }

  public void setDestination(String destination)
  {
    this.destination = destination;
  }

  public String getRows()
  {
    return rows;
  }

  public void setRows(String rows)
  {
    this.rows = rows;
  }

  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
  }

  public void releaseBean()
  {
    super.releaseBean();
    destination = null;
    rows = null;
    text = null;

  }

  String destination;
  String rows;
  String text;
}

package oracle.cabo.tags;

import javax.servlet.jsp.JspException;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.table.TableBean;
import oracle.cabo.ui.beans.table.TotalRowBean;

/**
 * TotalRowTag - a JSP tag for TotalRow bean
 *
 */

public class TotalRowTag
  extends MutableUINodeTag

{
  /////////////////////////////////////////////////////////////////
  //
  // Override TagSupport methods
  //
  /////////////////////////////////////////////////////////////////
  // The tag is done for this page. Evaluate the rest of the page
  public int doEndTag() throws JspException
  {
    // Any failure, including a missing TableTag class or a cast failure, is rethrown as a
    // JspException carrying only the message.
    try
    {
      // Initialize the bean with the user-modified properties
      initializeProperties();

      // Find out if there's an enclosing table tag on the stack
      TableTag parent= (TableTag)findAncestorWithClass(this, Class.forName("oracle.cabo.tags.TableTag"));

      // If there is a parent, add this to it.
      if (parent != null)
      {
        // The total row becomes the table's column footer, not an ordinary child, so it is never
        // added through addToContainer.
        TableBean container = (TableBean)parent.getContainer();
        container.setColumnFooter((TotalRowBean)getBean());
      }

      // Unlike UINodeTag.doEndTag, there is no root rendering when no table encloses this tag; the
      // bean is simply dropped.
      return EVAL_PAGE;
    }
    catch(Exception e)
    {
      throw new JspException(e.getLocalizedMessage());
    }
  }

  /////////////////////////////////////////////////////////////////
  //
  // Implement abstract methods on UINodeTag
  //
  /////////////////////////////////////////////////////////////////
  public UINode createBean()
  { return new TotalRowBean(); }

  /**
   * The name and bean are cleared by the superclass; these three attributes are this tag's own.
   */
  public void releaseBean()
  {
    super.releaseBean();
    destination     = null;
    readOnly        = null;
    text            = null;
  }

  /////////////////////////////////////////////////////////////////
  //
  // Intialize the bean Defaults
  //
  /////////////////////////////////////////////////////////////////
  String destination;
  public String getDestination()
  { return destination; }
  public void setDestination(String sDestination)
  { destination = sDestination; }

  String readOnly;
  public String getReadOnly()
  { return readOnly; }
  public void setReadOnly(String sReadOnly)
  { readOnly = sReadOnly; }

  String text;
  public String getText()
  { return text; }
  public void setText(String sText)
  { text = sText; }

  public void initializeProperties()
  {
    super.initializeProperties();
    TotalRowBean bean = (TotalRowBean) getBean();

    if (destination != null)
      bean.setDestination(destination);

    // Only "true" in any case makes the row read-only; any other non-null value sets it to false.
    if (readOnly != null)
      bean.setReadOnly(readOnly.equalsIgnoreCase("true"));

    if (text != null)
      bean.setText(text);
  }

}

package oracle.cabo.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.table.SingleSelectionBean;
import oracle.cabo.ui.beans.table.TableBean;

/**
 * JSP tag for a table's single-selection control. It attaches to the enclosing table or, outside a
 * table, renders itself.
 */
public class SingleSelectionTag extends MutableUINodeTag
{
  String text;

  String disabled;

  String selectedIndex;

  public UINode createBean()
  {
    return new SingleSelectionBean();
  }

  // ---------------------------------------------------------------------------

  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
  }

  // ---------------------------------------------------------------------------

  // Initialize the properties of the SingleSelectionBean object.
  public void initializeProperties()
  {
    // Text, disabled state and index are copied before the superclass runs, so the superclass can
    // override them.
    SingleSelectionBean bean = (SingleSelectionBean)getBean();
    if (text != null)
      bean.setText(text);

    // if the selection has been disabled.
    if (disabled != null)
      bean.setDisabled(disabled.equalsIgnoreCase("true"));

    // if a selected index has been set
    if (selectedIndex != null)
      bean.setSelectedIndex(Integer.parseInt(selectedIndex));

    // initialize properties
    super.initializeProperties();
  }


  // Hands the selection to the enclosing table's bean, or renders it
  // directly when there is no enclosing table.
  public int doEndTag() throws JspException
  {
    // Parse failures, a missing class and render errors all come out as a JspException carrying
    // only the message.
    try
    {
      // initialize the properties of this action
      initializeProperties();

      // find the containing tables bean as the render target
      TableTag parentTag =
        (TableTag)findAncestorWithClass(this, Class.forName("oracle.cabo.tags.TableTag"));

      // Inside a table the bean becomes the table's selection and nothing is rendered here,
      // because the table renders it.
      if (parentTag != null)
      {
        // Uses the parent's bean, not its container, as the target for the selection.
        TableBean tbean = (TableBean)parentTag.getBean();
        tbean.setTableSelection(getBean());
      }
      else
      {
        // With no enclosing table, the control renders immediately in the page's rendering
        // context.
        RenderingContext caboContext =
          CaboUtil.getCaboRenderingContext(this.pageContext, this);
        getContainer().render(caboContext);
      }

      // The rest of the page is always evaluated on success.
      return EVAL_PAGE;
    }
    catch (Exception e)
    {
      throw new JspException(e.getLocalizedMessage());
    }
  }


  // ---------------------------------------------------------------------------

  // Method to release the bean and set the attribute variables to null.
  public void releaseBean()
  {
    // All attribute fields are cleared after the superclass release so a pooled handler starts
    // fresh.
    super.releaseBean();

    // let go of stuff
    text = null;

    // set the disabled and selectedIndex variables to null
    disabled = null;
    selectedIndex = null;
  }

  // Get and set accessor methods for disabled and selectedIndex.
  public String getDisabled()
  {
      return disabled;
  }

  public void setDisabled(String disabled)
  {
      this.disabled = disabled;
  }

  public String getSelectedIndex()
  {
    return selectedIndex;
  }

  public void setSelectedIndex(String selectedIndex)
  {
    this.selectedIndex = selectedIndex;
  }


}

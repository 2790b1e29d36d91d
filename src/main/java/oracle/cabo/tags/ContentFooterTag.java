/*
 * Tag for a content footer bean with an optional width. At end of tag it initializes the bean and,
 * if a MutableUINodeTag encloses it, attaches the bean under the name "contentFooter"; with no
 * such ancestor it renders its container at once through the page's rendering context.
 */
package oracle.cabo.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.layout.ContentFooterBean;

public class ContentFooterTag extends MutableUINodeTag
{
  public UINode createBean()
  {
    return new ContentFooterBean();
  }


  public void initializeProperties()
  {
    super.initializeProperties();
    // The name is forced after inherited initialization, so any name attribute is overridden.
    setName("contentFooter");
    ContentFooterBean bean = (ContentFooterBean)getBean();

    if (width != null)
      bean.setWidth(width);

  }

  public String getWidth()
  {
    return width;
  }

  public void setWidth(String width)
  {
    this.width = width;
  }

  public void releaseBean()
  {
    super.releaseBean();
    this.width = null;
  }

  String width;

  public int doEndTag() throws JspException
  {
    try
    {      
      initializeProperties();

      MutableUINodeTag parentTag = (MutableUINodeTag)findAncestorWithClass(
                                                    this, 
                                                    Class.forName("oracle.cabo.tags.MutableUINodeTag"));
      
      if (parentTag != null)
      {
        // A page layout receives the footer directly as a named child of its container; any other
        // ancestor decides placement through addChildNode.
        if (parentTag instanceof PageLayoutTag)
          parentTag.getContainer().setNamedChild(getName(), getBean());
        else
          parentTag.addChildNode(getName(), getBean()); 
      }
      else
      {
        // without a MutableUINodeTag ancestor, render the container directly
       RenderingContext context = CaboUtil.getCaboRenderingContext(pageContext, 
                                                                  this);
       getContainer().render(context);      
      }
      return TagSupport.EVAL_BODY_AGAIN;
    }
    catch (Exception e)
    {
      throw new JspException(e.getLocalizedMessage());
    }
  } 

}

/*
 * Base class for JSP tags that each wrap one UINode. doStartTag creates the node through
 * createBean, and doEndTag lets subclasses copy attributes in initializeProperties. The node then
 * goes to the nearest enclosing MutableUINodeTag under this tag's name or, with no such ancestor,
 * is rendered at once. release clears the node and the name through releaseBean.
 */
package oracle.cabo.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.UINode;

public abstract class UINodeTag extends TagSupport
                                implements CaboBeanTagInterface
{
  protected UINode uinode = null;
  protected String     sName;

  public abstract UINode createBean();

  public UINode getBean()
  {
    return uinode;
  }

  public void setName(String name)
  {
    sName = name;
  }

  public String getName()
  {
    return this.sName;
  }

  /**
   * Subclasses may override this to look for a different ancestor type; a failed class lookup is
   * rethrown unchecked through sneakyThrow.
   */
  protected Class getContainerClass() {
    try {
      return Class.forName("oracle.cabo.tags.MutableUINodeTag");
    } catch (Throwable t) { throw sneakyThrow(t); }
  }

  protected void addToContainer(MutableUINodeTag tag, UINode uinode)
  {
    tag.addChildNode(getName(), uinode);
  }

  public void initializeProperties()
  {
  }

  public void releaseBean()
  {
    uinode = null;
    sName = null;
  }

  public int doEndTag() throws JspException
  {
    // Initialize the bean with the user-modified properties
    initializeProperties();

    // findAncestorWithClass walks up the parent tags, so the nearest matching container wins.
    MutableUINodeTag parent =
      (MutableUINodeTag)findAncestorWithClass(this, getContainerClass());

    // If there is a parent, add this to it.
    if (parent != null)
    {
      addToContainer(parent, uinode);
    }
    else
    {
      // No parent, render this immediately as a root component

      try
      {
        RenderingContext rc = CaboUtil.getCaboRenderingContext(this.pageContext, this);
        uinode.render(rc);
      }
      catch(Exception e)
      {
        // The JspException keeps only the localized message of the rendering error.
        throw new JspException(e.getLocalizedMessage());
      }
    }

    return super.doEndTag();
  }


  public void release()
  {
    releaseBean();
    super.release();
  }

  public int doStartTag() throws JspException
  {
    uinode = createBean();
    return super.doStartTag();
  }

  // Rethrows a checked exception unchanged, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}

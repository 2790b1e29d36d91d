/*
 * Stands in for a container tag by delegating to the nearest enclosing MutableUINodeTag: children
 * added here go to that ancestor, and getContainer resolves and caches the ancestor's container.
 */
package oracle.cabo.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import oracle.cabo.ui.MutableUINode;
import oracle.cabo.ui.UINode;

/*
 * A tag that passes its children and container on to the nearest
 * MutableUINodeTag ancestor.
 */
public class ContentsTag extends MutableUINodeTag
{
  
  public UINode createBean()
  {
    // No node is created, so this tag contributes only what it forwards.
    return null;
    
  }


  public void addChildNode(String key, UINode child)
  {
    try
    {
      MutableUINodeTag tag = (MutableUINodeTag)findAncestorWithClass(this, 
                                                                     Class.forName("oracle.cabo.tags.MutableUINodeTag"));

      // With no ancestor, tag is null and the resulting NullPointerException propagates through
      // rethrow.
      tag.addChildNode(key, child);
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  public int doEndTag() throws JspException
  {
    // Overrides the inherited end-of-tag step, so this tag attaches and renders nothing itself.
    return TagSupport.EVAL_PAGE;
  }

  public MutableUINode getContainer()
  {
    try
    {
      // The ancestor's container is looked up once and cached; with no ancestor the field stays
      // null and the lookup repeats on each call.
      if (super.container == null)
      {
        MutableUINodeTag tag = (MutableUINodeTag)findAncestorWithClass(this, 
                                                                       Class.forName("oracle.cabo.tags.MutableUINodeTag"));
      if (tag != null)
      super.container = tag.getContainer();
      }
      return super.getContainer();
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  // rethrows any throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}

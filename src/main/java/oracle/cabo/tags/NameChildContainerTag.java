package oracle.cabo.tags;

import javax.servlet.jsp.JspException;

import oracle.cabo.ui.MutableUINode;
import oracle.cabo.ui.UINode;

/**
 * A class to implement a generic/dummy tag to render exclusively name/children pairs.
 * This class does not have a UINode backing bean, and therefore does not render itself,
 * but does render the children it contains
 */
public class NameChildContainerTag extends MutableUINodeTag
{
  // --------------------------------------------------------------------
  // Methods
  // --------------------------------------------------------------------

  public UINode createBean()
  {
    //for this tag, we don't really need a UINode backing bean
    //all we're interested in are the name/children mappings that will be
    //established for this tag
    return null;
  }

  /**
   * Called from a nested tag's doEndTag. The child is stored in the nearest ancestor's container
   * under this tag's name. initializeProperties runs first so that subclasses can set that name.
   */
  public void addChildNode(String name, UINode child)
  {
    try
    {
      //put the child in the named cell in the nearest ancestor MutableUINode
      initializeProperties(); // initailize
      
      MutableUINodeTag tag = (MutableUINodeTag)findAncestorWithClass(this, Class.forName ("oracle.cabo.tags.MutableUINodeTag") );

      // With no MutableUINodeTag ancestor, tag is null here, and the resulting
      // NullPointerException propagates unchanged.
      tag.getContainer().setNamedChild( getName (), child);
    }
    catch ( Throwable t )
    {
      throw sneakyThrow (t);
    }
    
  }

  /**
   * The base end-tag step is skipped on purpose. The bean is null, so nothing is initialized,
   * attached or rendered here.
   */
  public int doEndTag() throws JspException
  {
    //this tag does not really have an underlying UINode.
    //All it's doing is establishing a name/cell mapping beween the
    //container UINode and it's child(ren) UINodes.

    //don't do anything else
    return EVAL_PAGE;
  }

  /**
   * Nested tags that add indexed children reach the ancestor's container directly. With no
   * ancestor, this returns its own container, which is null.
   */
  public MutableUINode getContainer ()
  {
    try 
    {
      MutableUINodeTag tag = (MutableUINodeTag)findAncestorWithClass(this,Class.forName ("oracle.cabo.tags.MutableUINodeTag") );
      if ( tag != null)
        return tag.getContainer ();
      else
        return super.getContainer ();
    } 
    catch ( Throwable t )
    {
      throw sneakyThrow (t);
    }
  }

  /**
   * Rethrows the given throwable unchanged, without declaring checked exceptions
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T
  {
    throw (T) thrown;
  }

}

package oracle.cabo.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import oracle.cabo.ui.MutableUINode;
import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.UINode;

/**
 * A base tag to implement subtag rendering
 */
public abstract class MutableUINodeTag extends BodyTagSupport implements CaboBeanTagInterface 
{
  /**
   * Default constructor, does nothing
   */
  public MutableUINodeTag()
  {
    
  }
  // ****************************************************************
  // Methods
  // ****************************************************************

  /**
   * Child classes should implement this
   * @return the UINode proper defined for this tag
   */
  public abstract UINode createBean();

  /**
   * Adds a child to this tag
   * This method is typically supplied by the child class
   */
  public void addChildNode( String tagType, UINode child )
  {
    // The default ignores tagType and appends the child in arrival order. NameChildContainerTag
    // overrides this to place children in a named cell instead.
    getContainer().addIndexedChild( child );
  }

  /**
   * Sets the name attribute for this tag
   */
  public void setName( String name )
  {
    sName = name;
  }

  /**
   * Gets the name attribute for this tag
   * @return - the current value for the name attribute
   */
  public String getName()
  {
    return sName;
  }

  /**
   * Gets the bean container for holding any children this node may have
   *
   * @return  MutableUINode
   */
  public MutableUINode getContainer()
  {
    return container;
  }

  
  /**
   * Gets the underlying behavior defining the tag proper
   * @return UINode
   */
  public UINode getBean()
  {
    // Returns the same node as getContainer. It is null before doStartTag and after releaseBean.
    return container;
  }

  public int doStartTag() throws JspException
  {
    // A new node for each start tag. The cast needs createBean to return a MutableUINode, or null.
    container = (MutableUINode)createBean();
    return super.doStartTag ();
  }

  /**
   * Renders the currently defined tree + subtree
   * @return EVAL_PAGE;
   */
  public int doEndTag() throws JspException
  {
    try
    {
      // Attributes are applied only at the end tag. By then nested child tags have already ended
      // and added their nodes.
      initializeProperties(); // initailize
      
      // The nearest enclosing MutableUINodeTag takes this node as a child. Only the outermost tag
      // renders, and it renders the whole tree at once.
      MutableUINodeTag tag = (MutableUINodeTag)findAncestorWithClass(this, Class.forName("oracle.cabo.tags.MutableUINodeTag"));

      if ( tag != null )
        tag.addChildNode( getName(), getBean() );
      else
      {
        RenderingContext context = 
          CaboUtil.getCaboRenderingContext( this.pageContext, this);

        getContainer().render(context);
      }
    }
    catch ( Exception e )
    {
      // Any failure, including a ClassNotFoundException from the lookup, becomes a JspException
      // carrying only the localized message.
      throw new JspException( e.getLocalizedMessage() );
    }
    
    return super.doEndTag ();
  }

  /**
   * Performs release and reset of any initialized data structures
   */
  public void release()
  {
    // Subclass fields and the node are cleared before the base tag state.
    releaseBean ();
    super.release ();
  }


  // --------------------------------------------------------------------
  // Fields
  // --------------------------------------------------------------------


  /**
   * Bean to handle all subNodes (children)
   */
  protected MutableUINode container = null;

  /**
   * name attribute for this tag
   */
  String sName;

  // --------------------------------------------------------------------
  // to be used by sublcasses
  // --------------------------------------------------------------------

  public void initializeProperties()
  {
  }


  /**
   * releases bean related and subclasses variables
   *   to use in subclass releaseBean:
   *           super.releaseBean();
   *           <subclassVar> = null;
   *           ...
   */
  public void releaseBean()
  {
    container  = null;
    sName      = null;
  }

} // class MutableUINodeTag(){}

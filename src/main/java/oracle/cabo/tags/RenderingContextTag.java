package oracle.cabo.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import oracle.cabo.ui.RenderingContext;

/**
 * Places the current RenderingContext into page context
 */ 

public class RenderingContextTag extends TagSupport 
{  
  // ---------------------------------------------------------------------
  // Methods
  // ---------------------------------------------------------------------


  public RenderingContextTag ()
  {
    context = null;
  }

  /**
   * Stores the rendering context as a request scoped attribute under the tag id
   * Calls super.doStartTag ()
   */
  public int doStartTag() throws JspException
  {
    // Looked up again on each start tag.
    context = CaboUtil.getCaboRenderingContext(pageContext, this);
    // Stored in request scope, so included pages in the same request can read it under this id. A
    // null id makes setAttribute throw NullPointerException.
    pageContext.setAttribute (getId (), context, PageContext.REQUEST_SCOPE);

    return super.doStartTag ();
  }

  public void release()
  {
    context = null;
    super.release ();
  }

  // ---------------------------------------------------------------------
  // Fields
  // ---------------------------------------------------------------------

  protected RenderingContext context;

  }

/*
 * Keeps one rendering context per JSP page in the page-scope attribute "cabo_context", creating it
 * on first request, and wraps it for nested tags so their rendering goes to the writer current at
 * that point.
 */
package oracle.cabo.tags;

import java.io.PrintWriter;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.ServletRenderingContext;

public class CaboUtil
{
  public static boolean isRenderingContextDefined(PageContext pageContext)
  {
    boolean bDefined = true;
    
    // The cast means an object of another type stored under the key throws ClassCastException
    // instead of yielding false.
    ServletRenderingContext context = (ServletRenderingContext) 
        pageContext.getAttribute("cabo_context", PageContext.PAGE_SCOPE);
    
    if (context == null)
      bDefined = false;

    return bDefined;
  }

  public static RenderingContext getCaboRenderingContext(PageContext pageContext, 
                                                         TagSupport tag)
  {
    RenderingContext context = (RenderingContext) 
        pageContext.getAttribute("cabo_context", PageContext.PAGE_SCOPE);
    
    if (context == null)
    {
      // The new context is stored before any wrapping, so later calls on the same page reuse this
      // one instance.
      context = new JSPRenderingContext(pageContext);
      setupCaboRenderingContext(pageContext, context);
    }

    // A nested tag gets a proxy writing to pageContext.getOut(), which may be an enclosing tag's
    // body buffer; the shared page-scope context itself is never replaced.
    if (null!=tag.getParent())
      context = new JSPRenderingContextProxy(context, 
        new PrintWriter(pageContext.getOut()));
    
    return context;
  }

  public static void setupCaboRenderingContext(PageContext pageContext, 
                                               RenderingContext context)
  {
    pageContext.setAttribute("cabo_context", context, 
                           PageContext.PAGE_SCOPE);
  }

}

/*
 * At tag start, creates a new ServletRenderingContext for the page, stores it as the
 * "cabo_context" page attribute, and renders the shared style-sheet bean with it.
 */
package oracle.cabo.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.StyleSheetBean;

public class SelectStyleSheetTag extends TagSupport
{
  public int doStartTag() throws JspException
  {
    try
    {
      ServletRenderingContext caboContext =
        new ServletRenderingContext(this.pageContext);
      super.pageContext.setAttribute("cabo_context", caboContext);

      StyleSheetBean.sharedInstance().render(caboContext);
    }
    catch(Exception ex)
    {
       // Only the exception's localized message is kept, not its cause.
       throw new JspException(ex.getLocalizedMessage());
    }

    return super.doStartTag();
  }
}

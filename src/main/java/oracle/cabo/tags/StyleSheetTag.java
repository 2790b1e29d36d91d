/*
 * At tag start, renders the shared style-sheet bean using the rendering context that CaboUtil
 * supplies for this page and tag. Any failure is turned into a JspException that carries only its
 * message.
 */
package oracle.cabo.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.beans.StyleSheetBean;

public class StyleSheetTag extends TagSupport
{
  public int doStartTag() throws JspException
  {
    try
    {
      RenderingContext caboContext =
        CaboUtil.getCaboRenderingContext(super.pageContext, this);
      StyleSheetBean.sharedInstance().render(caboContext);
    }
    catch(Exception ex)
    {
      throw new JspException(ex.getLocalizedMessage());
    }

    return super.doStartTag();
  }
}

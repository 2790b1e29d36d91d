/*
 * Base for tags that build a client validater and, at end of tag, hand it to the nearest enclosing
 * ValidaterContainerTag; subclasses supply only createValidater.
 */
package oracle.cabo.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import oracle.cabo.ui.validate.ClientValidater;

public abstract class BaseValidaterTag extends TagSupport
{
  public int doEndTag() throws JspException
  {
     try
     {
       
       Tag ancestor = findAncestorWithClass(this, Class.forName(
                                        "oracle.cabo.tags.ValidaterContainerTag") );

       if ( ancestor != null )
         ((ValidaterContainerTag)ancestor).setValidater(createValidater());
     }
     catch (Exception e)
     {
       // Any failure, including a subclass parse error, is printed and swallowed, so the page
       // continues without a validater.
       e.printStackTrace();   
     }
     return super.doEndTag();
  }

  protected abstract ClientValidater createValidater();


}

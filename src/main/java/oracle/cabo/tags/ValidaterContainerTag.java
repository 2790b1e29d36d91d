/*
 * An abstract body tag that holds a ClientValidater. At the end of the tag it passes the
 * validater, together with the TextInputBean of the nearest enclosing TextInputTag, to the
 * subclass's addValidaterToBean. With no such ancestor it does nothing.
 */
package oracle.cabo.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import oracle.cabo.ui.beans.form.TextInputBean;
import oracle.cabo.ui.validate.ClientValidater;

public abstract class ValidaterContainerTag extends BodyTagSupport
{
  public void setValidater(ClientValidater validater)
  {
    this.validater = validater;
  }

  public ClientValidater getValidater()
  {
    return this.validater;
  }
  
  protected abstract void addValidaterToBean(TextInputBean textinput,
                                             ClientValidater validater);

  public int doEndTag() throws JspException  
  {
    try
    {
      TextInputTag textinputtag = (TextInputTag)findAncestorWithClass(this,
                                                                      Class.forName("oracle.cabo.tags.TextInputTag"));

      if (textinputtag != null)
      {
        TextInputBean textinputbean = (TextInputBean)textinputtag.getBean();
        this.addValidaterToBean(textinputbean, this.validater);
      }
    }
    catch(Exception e)
    {
      // Any failure, including the class lookup or a cast, becomes a JspException carrying only
      // the localized message.
      throw new JspException(e.getLocalizedMessage());
    }
    
    return super.doEndTag();
  }

  ClientValidater validater = null;
}

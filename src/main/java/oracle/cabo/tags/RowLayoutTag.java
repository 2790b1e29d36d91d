/*
 * Builds a RowLayoutBean and copies the horizontal alignment, vertical alignment and width
 * attributes onto it. Each attribute is held as the raw page string, and a null one is never
 * passed to the bean.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.layout.RowLayoutBean;

public class RowLayoutTag extends MutableUINodeTag
{
  String halign;

  String valign;

  String width;

  // ---------------------------------------------------------------------------

  public String getHAlign()
  {
    return halign;
  }

  public void setHAlign(String b)
  {
    halign = b;
  }


  public String getVAlign()
  {
    return valign;
  }

  public void setVAlign(String b)
  {
    valign = b;
  }


  public String getWidth()
  {
    return width;
  }

  public void setWidth(String b)
  {
    width = b;
  }

  // ---------------------------------------------------------------------------

  public UINode createBean()
  {
    return new RowLayoutBean();
  }


  public void initializeProperties()
  {
    RowLayoutBean bean = (RowLayoutBean) getBean();

    if (halign != null)
      bean.setHAlign(halign);
    if (valign != null)
      bean.setVAlign(valign);
    if (width != null )
      bean.setWidth(width);

    // The three setters run before the inherited initialization, so anything that initialization
    // sets on the same bean is applied after them.
    super.initializeProperties();
  }

  public void releaseBean()
  {
    super.releaseBean();
    // Cleared after the superclass release so a reused handler does not carry one tag's attributes
    // into the next.
    halign = null;
    valign = null;
    width = null;
  }
}

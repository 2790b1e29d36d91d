/*
 * Builds a TableLayoutBean from five string attributes. Border width, cell padding and cell
 * spacing are parsed as integers, while horizontal alignment and width pass through as text. Null
 * attributes are skipped, the bean is filled before the inherited initialization runs, and
 * releaseBean clears all five.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.layout.TableLayoutBean;

public class TableLayoutTag extends MutableUINodeTag
{
  String borderwidth;

  String cellpadding;

  String cellspacing;

  String halign;

  String width;


  public String getBorderWidth()
  {
    return borderwidth;
  }

  public void setBorderWidth(String b)
  {
    borderwidth = b;
  }


  public String getCellPadding()
  {
    return cellpadding;
  }

  public void setCellPadding(String b)
  {
    cellpadding = b;
  }


  public String getCellSpacing()
  {
    return cellspacing;
  }

  public void setCellSpacing(String b)
  {
    cellspacing = b;
  }


  public String getHAlign()
  {
    return halign;
  }

  public void setHAlign(String b)
  {
    halign = b;
  }


  public String getWidth()
  {
    return width;
  }

  public void setWidth(String b)
  {
    width = b;
  }

  public UINode createBean()
  {
    return new TableLayoutBean();
  }


  public void initializeProperties()
  {
    TableLayoutBean bean = (TableLayoutBean) getBean();

    // Must be whole numbers: "0" gives a border width of 0, while "1px" or an empty string throws
    // NumberFormatException out of this method.
    if (borderwidth != null)
      bean.setBorderWidth(Integer.parseInt(borderwidth));
    if (cellpadding != null)
      bean.setCellPadding(Integer.parseInt(cellpadding));
    if (cellspacing != null)
      bean.setCellSpacing(Integer.parseInt(cellspacing));
    if (halign != null)
      bean.setHAlign(halign);
    // Width is not parsed, so a value such as "100%" reaches the bean unchanged.
    if (width != null)
      bean.setWidth(width);

    super.initializeProperties();
  }

  public void releaseBean()
  {
    super.releaseBean();
    borderwidth = null;
    cellpadding = null;
    cellspacing = null;
    halign = null;
    width = null;
  }
}

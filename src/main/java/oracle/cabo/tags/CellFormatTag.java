/*
 * Tag for a table cell format bean whose alignment, size, span and wrapping attributes arrive as
 * strings. initializeProperties converts them, parsing spans as ints and wrapping as a boolean,
 * and applies only those that were set. releaseBean resets every attribute to null so a pooled tag
 * instance carries no values into its next use.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.layout.CellFormatBean;

public class CellFormatTag extends MutableUINodeTag
{

  public String getHAlign()
  {
    return halign;
  }

  public void setHAlign(String value)
  {
    halign = value;
  }

  public String getHeight()
  {
    return height;
  }

  public void setHeight(String value)
  {
    height = value;
  }

  public String getRowSpan()
  {
    return rowspan;
  }

  public void setRowSpan(String value)
  {
    rowspan = value;
  }

  public String getVAlign()
  {
    return valign;
  }

  public void setVAlign(String value)
  {
    valign = value;
  }

  public String getWidth()
  {
    return width;
  }

  public void setWidth(String value)
  {
    width = value;
  }

  public String getWrappingDisabled()
  {
    return wrappingdisabled;
  }

  public void setWrappingDisabled(String value)
  {
    wrappingdisabled = value;
  }

  public UINode createBean()
  {
    return new CellFormatBean();
  }

  /**
   * columnSpan is cleared here too, although its accessors sit apart from the others.
   */
  public void releaseBean()
  {
    super.releaseBean();
    halign = null;
    height = null;
    rowspan = null;
    valign = null;
    width = null;
    wrappingdisabled = null;
    columnSpan = null;

  }

  public void initializeProperties()
  {

    CellFormatBean bean = (CellFormatBean)getBean();

    if (halign != null)
      bean.setHAlign(halign);

    if (height != null)
      bean.setHeight(height);

    // Parsed as a decimal int: "2" spans two rows, and a non-numeric value throws
    // NumberFormatException out of initialization.
    if (rowspan != null)
      bean.setRowSpan(Integer.parseInt(rowspan));

    if (valign != null)
      bean.setVAlign(valign);

    if (width != null)
      bean.setWidth(width);

    // Only "true" in any letter case disables wrapping; "yes" or "1" yields false.
    if (wrappingdisabled != null)
      bean.setWrappingDisabled(wrappingdisabled.
                               equalsIgnoreCase("true"));

    // Same parsing as rowspan: "3" spans three columns.
    if (columnSpan != null)
      bean.setColumnSpan(Integer.parseInt(columnSpan));

    // Unlike most tags here, the inherited initialization runs after the cell attributes have been
    // applied.
    super.initializeProperties();
  }

  public String getColumnSpan()
  {
    return columnSpan;
  }

  public void setColumnSpan(String columnSpan)
  {
    this.columnSpan = columnSpan;
  }

  String halign;
  String height;
  String rowspan;
  String valign;
  String width;
  String wrappingdisabled;
  String columnSpan;
}

/*
 * Tag handler for a TableBean. Each page attribute is held as a string, then converted and copied
 * onto the bean after the inherited initialization, and null attributes are skipped. Numeric
 * attributes go through Integer.parseInt, and flags through a case-insensitive comparison with
 * "true". Nested tags reach the bean through this tag: TableDetailTag through getContainer to set
 * the detail, and SingleSelectionTag through getBean to set the table selection. releaseBean
 * clears every attribute after the superclass release.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.table.TableBean;

public class TableTag extends MutableUINodeTag
{
  // Class attributes

  String width;

  String alternateText;

  String blockSize;

  String destination;

  String formSubmitted;

  String height;

  String maxValue;

  String minValue;

  String nameTransformed;

  String proxied;

  String summary;

  String tableDataBinding;

  String text;

  String value;


  // ---------------------------------------------------------------------------

  public TableBean getTableBean()
  {
    // Casts the container to TableBean; a container of any other type throws ClassCastException.
    return (TableBean)getContainer();
  }


  public UINode createBean()
  {
    return new TableBean();
  }

  public void initializeProperties()
  {
    super.initializeProperties();
    TableBean bean = (TableBean)getBean();
    // Width and height are passed as text, so a value such as "100%" reaches the bean unparsed.
    if (this.width != null)
      bean.setWidth(this.width);
    if (this.alternateText != null)
      bean.setAlternateText(this.alternateText);
    // Block size, maxValue, minValue and value must be whole numbers: "25" becomes 25, while "" or
    // "25.0" throws NumberFormatException.
    if (this.blockSize != null)
      bean.setBlockSize(Integer.parseInt(this.blockSize));
    if (this.destination != null)
      bean.setDestination(this.destination);
    // Flags are true only for "true" in any case, such as "TRUE". A value like "yes" or "1" sets
    // false rather than leaving the bean unchanged.
    if (this.formSubmitted != null)
      bean.setFormSubmitted(this.formSubmitted.equalsIgnoreCase("true"));
    if (this.height != null)
      bean.setHeight(this.height);
    if (this.maxValue != null)
      bean.setMaxValue(Integer.parseInt(this.maxValue));
    if (this.minValue != null)
      bean.setMinValue(Integer.parseInt(this.minValue));
    // The name comes from the inherited getName, not from a field of this class.
    if (getName() != null)
      bean.setName(getName());
    if (this.nameTransformed != null)
      bean.setNameTransformed(this.nameTransformed.equalsIgnoreCase("true"));
    if (this.proxied != null)
      bean.setProxied(this.proxied.equalsIgnoreCase("true"));
    if (this.summary != null)
      bean.setSummary(this.summary);
    if (this.tableDataBinding != null)
    {
      // The binding is passed as the raw string, while StyledTextTag wraps its binding in a
      // DataBoundValue.
      bean.setTableDataBinding(this.tableDataBinding);
    }
    if (this.text != null)
      bean.setText(this.text);
    if (this.value != null)
      bean.setValue(Integer.parseInt(this.value));
  }


  public String getWidth()
  {
    return this.width;
  }

  public void setWidth(String s)
  {
    this.width = s;
  }


  public String getAlternateText()
  {
    return this.alternateText;
  }

  public void setAlternateText(String s)
  {
    this.alternateText = s;
  }


  public String getBlockSize()
  {
    return this.blockSize;
  }

  public void setBlockSize(String s)
  {
    this.blockSize = s;
  }


  public String getDestination()
  {
    return this.destination;
  }

  public void setDestination(String s)
  {
    this.destination = s;
  }


  public String getFormSubmitted()
  {
    return this.formSubmitted;
  }

  public void setFormSubmitted(String s)
  {
    this.formSubmitted = s;
  }


  public String getHeight()
  {
    return this.height;
  }

  public void setHeight(String s)
  {
    this.height = s;
  }


  public String getMaxValue()
  {
    return this.maxValue;
  }

  public void setMaxValue(String s)
  {
    this.maxValue = s;
  }


  public String getMinValue()
  {
    return this.minValue;
  }

  public void setMinValue(String s)
  {
    this.minValue = s;
  }


  public String getNameTransformed()
  {
    return this.nameTransformed;
  }

  public void setNameTransformed(String s)
  {
    this.nameTransformed = s;
  }


  public String getProxied()
  {
    return this.proxied;
  }

  public void setProxied(String s)
  {
    this.proxied = s;
  }


  public String getSummary()
  {
    return this.summary;
  }

  public void setSummary(String s)
  {
    this.summary = s;
  }


  public String getTableDataBinding()
  {
    return this.tableDataBinding;
  }

  public void setTableDataBinding(String s)
  {
    this.tableDataBinding = s;
  }


  public String getText()
  {
    return this.text;
  }

  public void setText(String s)
  {
    this.text = s;
  }


  public String getValue()
  {
    return this.value;
  }

  public void setValue(String s)
  {
    this.value = s;
  }


  public void releaseBean()
  {
    super.releaseBean();
    // Cleared after the superclass release so one table's attributes cannot reach the next use of
    // this handler.
    this.width = null;
    this.alternateText = null;
    this.blockSize = null;
    this.destination = null;
    this.formSubmitted = null;
    this.height = null;
    this.maxValue = null;
    this.minValue = null;
    this.nameTransformed = null;
    this.proxied = null;
    this.summary = null;
    this.tableDataBinding = null;
    this.text = null;
    this.value = null;
  }
}

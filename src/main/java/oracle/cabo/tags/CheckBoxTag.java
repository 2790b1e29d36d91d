/*
 * Form element tag for a checkbox bean. Its string attributes are stored by the setters, converted
 * and applied in initializeProperties after the inherited form element setup, and cleared in
 * releaseBean.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.form.CheckBoxBean;

public class CheckBoxTag extends FormElementTag
{
  public UINode createBean()
  {
    return new CheckBoxBean();
  }


  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public String getChecked()
  {
    return checked;
  }

  public void setChecked(String checked)
  {
    this.checked = checked;
  }

  public void initializeProperties()
  {
    super.initializeProperties();

    CheckBoxBean bean = (CheckBoxBean)getBean();

    if (text != null)
      bean.setText(text);

    if (value != null)
      bean.setValue(value);

    // Only "true" in any letter case checks the box; any other string leaves it unchecked.
    if (checked != null)
      bean.setChecked(checked.equalsIgnoreCase("true"));

    // Only the first character is used: "Alt" gives 'A', and an empty string throws
    // StringIndexOutOfBoundsException.
    if (accessKey != null)
      bean.setAccessKey(accessKey.charAt(0) );
    
    // selectedValue is passed through unchanged when set.
    if (selectedValue != null)
      bean.setSelectedValue(selectedValue);
  }

  public String getAccessKey()
  {
    return accessKey;
  }

  public void setAccessKey(String accessKey)
  {
    this.accessKey = accessKey;
  }

  public void releaseBean()
  {
    super.releaseBean();
    text = null;
    value = null;
    checked = null;
    accessKey = null;
    selectedValue = null;

  }

  public String getSelectedValue()
  {
    return selectedValue;
  }

  public void setSelectedValue(String selectedValue)
  {
    this.selectedValue = selectedValue;
  }

  String text;
  String value;
  String checked;
  String accessKey;
  String selectedValue;

}

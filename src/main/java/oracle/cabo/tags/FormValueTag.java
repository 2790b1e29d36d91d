/*
 * Form value tag that copies its inherited name, literal value and value binding onto a
 * FormValueBean when each is non-null.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.form.FormValueBean;

public class FormValueTag extends UINodeTag
{
  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public UINode createBean()
  {
    return new FormValueBean();
  }

  public void initializeProperties()
  {
    super.initializeProperties();

    FormValueBean bean = (FormValueBean)getBean();

    if (getName() != null)
      bean.setName(getName());

    if (value != null)
      bean.setValue(value);

    // If both are given, the value and the binding are each applied; the bean decides which wins.
    if (valueBinding != null)
      bean.setValueBinding(valueBinding);
  }

  public String getValueBinding()
  {
    return valueBinding;
  }

  public void setValueBinding(String valueBinding)
  {
    this.valueBinding = valueBinding;
  }

  /**
   * Clears both attributes after inherited release so a reused instance starts empty.
   */
  public void releaseBean()
  {
    super.releaseBean();
    value = null;
    valueBinding = null;
  }

  String value;
  String valueBinding;
}

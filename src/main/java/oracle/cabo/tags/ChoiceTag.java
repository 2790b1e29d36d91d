/*
 * Option container tag whose node is a ChoiceBean, with an optional required attribute applied
 * after inherited initialization and cleared on release.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.form.ChoiceBean;

public class ChoiceTag extends OptionContainerTag
{
  public UINode createBean()
  {
    return new ChoiceBean();
  }

  public void initializeProperties()
  {
    super.initializeProperties();
    ChoiceBean bean = (ChoiceBean)getBean();

    // required is passed to the bean as the raw string, not compared with "true".
    if (required != null)
      bean.setRequired(required);
  }

  public String getRequired()
  {
    return required;
  }

  public void setRequired(String required)
  {
    this.required = required;
  }

  public void releaseBean()
  {
    super.releaseBean();
    required = null;
  }

  String required;
}

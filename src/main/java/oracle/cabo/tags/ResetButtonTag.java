package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.form.ResetButtonBean;

/**
 * JSP tag that builds a ResetButtonBean; the label starts as "Reset" and is restored to that value
 * whenever the bean is released.
 */
public class ResetButtonTag extends ButtonTag
{
  //  Define and declare the tag handler class to include a Reset button tag that includes the text value of Reset

  String label = "Reset";  // Button's label

  String formname;

  public String getFormName() {
      return formname;
  }

  public void setFormName(String formName) {
      this.formname = formName;
  }

  public String getLabel() {
    return this.label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  // Create the ResetButtonBean object.
  public UINode createBean() {
    // The label is fixed when the bean is constructed, so setting it after createBean does not
    // change the bean.
    return new ResetButtonBean(label);
  }

  // Set the initializeProperties() method to set the FormName to the ResetButtonBean object.
  // Call the superclass's initializeProperties() method.
  public void initializeProperties() {
    // The form name is copied before the superclass runs, and only when it was set, so an unset
    // attribute leaves the bean's own value.
    ResetButtonBean bean = (ResetButtonBean)getBean();
    if (this.formname != null) {
      bean.setFormName(this.formname);
    }
    super.initializeProperties();
  }

  public void releaseBean() {
    super.releaseBean();
    this.formname = null; 
    // Restores the default label rather than null, so a reused handler still shows "Reset".
    this.label = "Reset";
  }
}

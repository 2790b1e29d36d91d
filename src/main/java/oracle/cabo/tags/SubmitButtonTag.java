package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.form.SubmitButtonBean;

/**
 * JSP tag that builds a SubmitButtonBean; it inherits link attributes, and its label starts as
 * "Submit".
 */
public class SubmitButtonTag extends LinkTag
{
  //  Define and declare the tag handler class to include a Submit button tag that includes the text value of Submit

  String formname;

  String value;

  String label = "Submit";  // Button's label

  String unvalidated;

  public String getFormName() {
      return formname;
  }

  public void setFormName(String formName) {
      this.formname = formName;
  }

  public String getValue() {
    return this.value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getLabel() {
    return this.label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  // Create the SubmitButtonBean object.
  public UINode createBean() {
    // The label is given at construction and is also copied again to the button text in
    // initializeProperties.
    return new SubmitButtonBean(label);
  }

  // Call the superclass's initializeProperties() method, then copy the
  // attributes to the SubmitButtonBean object.
  public void initializeProperties() {
    // The superclass runs first, so the form name, value, label, name and unvalidated flag below
    // override what it sets.
    super.initializeProperties();
    SubmitButtonBean bean = (SubmitButtonBean)getBean();
    if (this.formname != null) {
      bean.setFormName(this.formname);
    }
    if (this.value != null) {
      bean.setValue(this.value);
    }
    if (this.label != null){
      bean.setText(this.label);
    }
    // The name comes from an inherited getter and is copied to the bean only when present.
    if(getName() != null) {
        bean.setName(getName());
    }
    if (this.unvalidated != null) {
      // Only "true", in any case, skips validation; any other value leaves validation on.
      bean.setUnvalidated(this.unvalidated.equalsIgnoreCase("true"));
    }
  }

  public String getUnvalidated() {
      return unvalidated;
  }

  public void setUnvalidated(String unvalidated) {
      this.unvalidated = unvalidated;
  }

  public void releaseBean() {
    super.releaseBean();
    formname = null; 
    value = null;
    // Restores the default label rather than null, so a reused handler still shows "Submit".
    label = "Submit";
    unvalidated = null;
  }
}

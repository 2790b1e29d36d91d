package oracle.cabo.tags;

import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.beans.form.TextInputBean;
import oracle.cabo.ui.validate.ClientValidater;

/**
 * Tag wrap for specifying OnSubmit Validater to a TextInput tag
 */
public class OnSubmitTag extends ValidaterContainerTag {
  /**
   * add the validater as the submit validater
   */
  protected void addValidaterToBean(TextInputBean bean, 
                                    ClientValidater validater) {
    // A null validater leaves any on-submit validater already on the bean unchanged.
    if (validater != null)
      bean.setAttributeValue(UIConstants.ON_SUBMIT_VALIDATER_ATTR, validater);
  }
}

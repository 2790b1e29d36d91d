package oracle.cabo.tags;

import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.beans.form.TextInputBean;
import oracle.cabo.ui.validate.ClientValidater;

/**
 * Tag wrap for specifying OnBlur Validater to a TextInput tag
 */
public class OnBlurTag extends ValidaterContainerTag {
  /**
   * add the validater as the blur validater
   */
  protected void addValidaterToBean(TextInputBean bean, 
                                    ClientValidater validater) {
    // A null validater leaves any on-blur validater already on the bean unchanged.
    if (validater != null)
      bean.setAttributeValue(UIConstants.ON_BLUR_VALIDATER_ATTR, validater);
  }
}

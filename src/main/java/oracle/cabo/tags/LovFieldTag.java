/*
 * Text-input tag that creates a LovFieldBean instead of the parent's bean and adds a destination
 * attribute. The destination is applied after all inherited initialization and is cleared on
 * release along with this class's own name field.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.form.LovFieldBean;

public class LovFieldTag extends TextInputTag {

  public UINode createBean() {
    return new LovFieldBean ();    
  }

  public String getDestination() {    
    return destination;
  }
  
  public void setDestination(String value) {
    this.destination = value;    
  }
  
  public void initializeProperties() {
    super.initializeProperties();
    // The cast relies on createBean above having produced a LovFieldBean.
    LovFieldBean  bean = (LovFieldBean )getBean();
    if ( destination != null )
      bean.setDestination(destination);
  }
 
  public void releaseBean() {
    super.releaseBean();
    name = null;
    destination = null;
  }

  String name;
  String destination;
}

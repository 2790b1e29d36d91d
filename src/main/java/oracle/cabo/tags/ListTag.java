/*
 * List tag that builds a ListBean on top of the inherited option-container setup, which runs
 * first. It then applies multiple as a boolean and size as an int, and releaseBean clears both
 * attributes.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.form.ListBean;

public class ListTag extends OptionContainerTag {
  public String getMultiple() { return multiple; }    
  public void setMultiple(String value) { multiple = value; }
  public String getSize() { return size; }  
  public void setSize(String value) { size = value; }
  
  public UINode createBean() {
    return new ListBean();  
  }
  
  public void initializeProperties() {
    super.initializeProperties();

    ListBean bean = (ListBean)getBean();
    
    if ( multiple != null )
      bean.setMultiple(multiple.equalsIgnoreCase("true"));
    if ( size != null ) 
      bean.setSize(Integer.parseInt(size));
  }

  public void releaseBean() {
    super.releaseBean();
    multiple = null;
    size = null;
  }

  String multiple;
  String size;  
}

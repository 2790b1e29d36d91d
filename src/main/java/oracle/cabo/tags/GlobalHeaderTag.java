/*
 * Builds a GlobalHeaderBean and, in initializeProperties, copies the text and selectedIndex
 * attributes onto it after the inherited initialization has run. Any attribute left null is
 * skipped, and releaseBean clears both so the next use starts unset.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.nav.GlobalHeaderBean;

public class GlobalHeaderTag extends MutableUINodeTag {
  public String getText() { return text; }
  public void setText(String value) { text = value;}
  public UINode createBean() {
    return new GlobalHeaderBean();
  }

  public void setSelectedIndex(String value) {
    selectedIndex = value;
  }

  public String getSelectedIndex() {
    return selectedIndex;
  }


  public void initializeProperties() {
    super.initializeProperties();
    GlobalHeaderBean bean = (GlobalHeaderBean)getBean();

    if ( text != null )
      bean.setText(text);
    if ( selectedIndex != null )
      bean.setSelectedIndex(Integer.parseInt(selectedIndex));
  }

  public void releaseBean() {
    super.releaseBean();
    text = null;
    selectedIndex = null;
  }

  String text;
  String selectedIndex;
}

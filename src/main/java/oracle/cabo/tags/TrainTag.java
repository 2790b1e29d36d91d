/*
 * Builds a TrainBean and, when a selectedIndex attribute is given, parses it as an integer and
 * sets it on the bean. releaseBean clears the attribute for reuse.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.nav.TrainBean;

public class TrainTag extends MutableUINodeTag
{
  public UINode createBean()
  { return new TrainBean(); }

  public void initializeProperties()
  {
    super.initializeProperties();

    TrainBean bean = (TrainBean) getBean();
    // Null means unset, and a non-integer string throws NumberFormatException.
    if (selectedIndex != null)
      bean.setSelectedIndex(Integer.parseInt(selectedIndex));    
  }

  String selectedIndex;
  public String getSelectedIndex()
  { return selectedIndex; }
  public void setSelectedIndex(String sSelectedIndex)
  { selectedIndex = sSelectedIndex; }
  
  public void releaseBean()
  {
    super.releaseBean();
    selectedIndex = null;
  }
}

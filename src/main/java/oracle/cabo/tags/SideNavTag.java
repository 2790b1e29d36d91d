/*
 * Builds a SideNavBean and sets its selected index from a string attribute. The inherited
 * initialization runs first, and the index is applied after it.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.nav.SideNavBean;

public class SideNavTag extends MutableUINodeTag
{
  // Class attributes
  String selectedIndex;


  public UINode createBean()
  {
    return new SideNavBean();
  }

  // ---------------------------------------------------------------------------

  public String getSelectedIndex()
  {
    return selectedIndex;
  }

  public void setSelectedIndex(String selectedIndex)
  {
    this.selectedIndex = selectedIndex;
  }

  public void initializeProperties()
  {
    super.initializeProperties();
    // The attribute is read with Integer.parseInt, so "2" gives index 2, while "two" throws
    // NumberFormatException.
    SideNavBean bean = (SideNavBean)getBean();

    // initialize the selected index property with an integer
    if (selectedIndex != null)
      bean.setSelectedIndex(Integer.parseInt(selectedIndex));
  }

  public void releaseBean()
  {
    // The attribute is cleared after the superclass release.
    super.releaseBean();

    // let go of the property
    selectedIndex = null;
  }
}

/*
 * Tag for a breadcrumbs bean that also serves as the tag's own container, with an optional
 * orientation attribute applied during initialization and cleared on release.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.nav.BreadCrumbsBean;

public class BreadCrumbsTag extends MutableUINodeTag
{

  public UINode createBean()
  {
    // Storing the bean in the inherited container field makes children attach directly to the
    // breadcrumbs bean.
    container = new BreadCrumbsBean();
    return container; 
  }

  public void initializeProperties()
  {
    super.initializeProperties();
    
    BreadCrumbsBean bean  = (BreadCrumbsBean) getBean();
    
    // The raw string is passed through; null leaves the bean's default orientation.
    if (orientation != null)
      bean.setOrientation(orientation);
  }

  public String getOrientation()
  {
    return orientation;
  }

  public void setOrientation(String orientation)
  {
    this.orientation = orientation;
  }

  public void releaseBean()
  {
    super.releaseBean();
    orientation = null;
  }

  String orientation;
}

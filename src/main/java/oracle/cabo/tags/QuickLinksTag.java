/*
 * Builds a QuickLinksBean for the tag and adds no attributes of its own.
 */
package oracle.cabo.tags;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.nav.QuickLinksBean;

/**
 * Tag wrapper for QuickLinks component
 */ 

public class QuickLinksTag 
  extends UINodeTag
{
  public UINode createBean()
  {
    return new QuickLinksBean();
  }

}
